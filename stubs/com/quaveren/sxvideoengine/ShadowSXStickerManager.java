/*
 * Stand-in for the absent native engine: the natives of SXStickerManager, a sticker's position, scale, rotation and
 * pause state (StubStickerManager). An unknown sticker has no position or scale (null), rotation 0, not paused.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXStickerManager.class)
public class ShadowSXStickerManager {

    @Implementation
    protected static float[] nGetStickerPosition(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return new float[]{s.px, s.py};
        }
    }

    @Implementation
    protected static float[] nGetStickerScale(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return new float[]{s.scaleX, s.scaleY};
        }
    }

    @Implementation
    protected static float nGetStickerRotation(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s == null) {
            return 0;
        }
        synchronized (s) {
            return s.rotation;
        }
    }

    @Implementation
    protected static void nSetStickerPosition(long manager, String id, float px, float py) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s != null) {
            synchronized (s) {
                s.set(px, py, s.scaleX, s.scaleY, s.rotation);
            }
        }
    }

    @Implementation
    protected static void nSetStickerRotation(long manager, String id, float angle) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s != null) {
            synchronized (s) {
                s.set(s.px, s.py, s.scaleX, s.scaleY, angle);
            }
        }
    }

    @Implementation
    protected static void nSetStickerScale(long manager, String id, float sx, float sy) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s != null) {
            synchronized (s) {
                s.set(s.px, s.py, sx, sy, s.rotation);
            }
        }
    }

    @Implementation
    protected static void nPause(long manager, String id) {
        setPaused(manager, id, true);
    }

    @Implementation
    protected static void nResume(long manager, String id) {
        setPaused(manager, id, false);
    }

    @Implementation
    protected static boolean nPaused(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        return s != null && s.paused;
    }

    private static void setPaused(long manager, String id, boolean paused) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s != null) {
            s.paused = paused;
        }
    }
}
