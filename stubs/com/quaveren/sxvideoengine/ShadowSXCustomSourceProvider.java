/*
 * Stand-in for the absent native engine: the natives of sxedit.SXCustomSourceProvider. A provider is a
 * StubSourceProvider record keeping its size, rate, duration, key and renderer.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.SXCustomSourceProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXCustomSourceProvider.class)
public class ShadowSXCustomSourceProvider {

    @Implementation
    protected static long nCreateSourceProvider(int width, int height, double fps, double duration, String key,
                                                SXCustomSourceProvider.Renderer renderer) {
        return new StubSourceProvider(width, height, fps, duration, key, renderer).handle;
    }

    @Implementation
    protected static void nDeleteSourceProvider(long provider) {
        if (StubSourceProvider.of(provider) != null) {
            Handles.remove(provider);
        }
    }
}
