/*
 * Stand-in for the absent native engine: the one native of SXCompositor, the video support check. 0 = not a video
 * the engine reads; 1 = an .mp4 with a video track (the engine's other values are not named in Java).
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXCompositor.class)
public class ShadowSXCompositor {

    @Implementation
    protected static int nGetVideoSupportType(String path) {
        StubMedia.Mp4 mp4 = StubMedia.mp4(path);
        return mp4 != null && mp4.hasVideo && mp4.width > 0 && mp4.height > 0 ? 1 : 0;
    }
}
