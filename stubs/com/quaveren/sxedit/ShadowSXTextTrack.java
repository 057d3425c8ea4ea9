/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXTextTrack (text type and box), over the
 * track's StubTrackFx. A BOX text track has the size of its box; a LINE one has none.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXTextTrack.class)
public class ShadowSXTextTrack {

    @Implementation
    protected static void nSetBoxSize(long m, int own, String tid, int width, int height) {
        StubTrackFx.write(m, tid, fx -> {
            fx.boxWidth = width;
            fx.boxHeight = height;
            size(fx);
        });
    }

    @Implementation
    protected static int nGetBoxWidth(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.boxWidth, 0);
    }

    @Implementation
    protected static int nGetBoxHeight(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.boxHeight, 0);
    }

    @Implementation
    protected static void nSetTextType(long m, int own, String tid, int type) {
        StubTrackFx.write(m, tid, fx -> {
            fx.textType = type;
            size(fx);
        });
    }

    @Implementation
    protected static int nGetTextType(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.textType, 0);
    }

    private static void size(StubTrackFx fx) {
        boolean box = fx.textType == SXTextTrack.TextType.BOX.ordinal();
        fx.track.width = box ? fx.boxWidth : 0;
        fx.track.height = box ? fx.boxHeight : 0;
    }
}
