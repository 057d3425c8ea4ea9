/*
 * Stand-in for the absent native engine: the record behind an SXEditOptions handle. It keeps what the caller set;
 * an edit copies width, height and fps from it when it is created, since the options may be deleted later.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubEditOptions {
    public final int width;
    public final int height;
    public final int fps;
    public final int scale;
    public final String fontFile;
    public final boolean enableSourceManager;
    public final long cacheSize;
    public final long handle;

    public StubEditOptions(int width, int height, int fps, int scale, String fontFile, boolean enableSourceManager,
                           long cacheSize) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.scale = scale;
        this.fontFile = fontFile;
        this.enableSourceManager = enableSourceManager;
        this.cacheSize = cacheSize;
        handle = Handles.put(this);
    }

    public static StubEditOptions of(long handle) {
        return Handles.get(handle, StubEditOptions.class);
    }
}
