/*
 * Stand-in for the absent native engine: a custom source provider (sxedit.SXCustomSourceProvider), the record behind
 * its handle. A media slot bound to it by a replace JSON (StubSlot.provider()) takes its frames from the renderer:
 * per frame the engine asks renderer.updateTexture(key, time) for a texture id.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.SXCustomSourceProvider;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@DoNotInstrument
public final class StubSourceProvider {
    public final int width;
    public final int height;
    public final double fps;
    public final double duration;
    public final String key;
    public final SXCustomSourceProvider.Renderer renderer;
    public final long handle;

    StubSourceProvider(int width, int height, double fps, double duration, String key,
                       SXCustomSourceProvider.Renderer renderer) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.duration = duration;
        this.key = key;
        this.renderer = renderer;
        handle = Handles.put(this);
    }

    public static StubSourceProvider of(long handle) {
        return Handles.get(handle, StubSourceProvider.class);
    }

    /** The handle of the live provider in the list whose key is the given one; 0 for none. */
    static long find(List<SXCustomSourceProvider> providers, String key) {
        for (SXCustomSourceProvider provider : providers == null ? List.<SXCustomSourceProvider>of() : providers) {
            long handle = provider == null ? 0 : (Long) ReflectionHelpers.getField(provider, "nProvider");
            StubSourceProvider record = of(handle);
            if (record != null && record.key != null && record.key.equals(key)) {
                return handle;
            }
        }
        return 0;
    }
}
