/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXEffect. An effect is a StubEffect record
 * found through its track (StubTrackFx): by manager or composite handle, track id, effect id and kind.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXEffect.class)
public class ShadowSXEffect {

    /** The effect's handle while it is on the track and of that kind (SXEffectType ordinal), else 0. */
    @Implementation
    protected static long nGetNativeEffect(long manager, String trackId, String effectId, int type) {
        StubTrackFx fx = StubTrackFx.of(manager, trackId);
        return fx == null || effectId == null ? 0 : fx.get(type, effectId);
    }

    @Implementation
    protected static String nGetEffectId(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? null : e.id;
    }

    @Implementation
    protected static double nStartTime(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.start;
    }

    @Implementation
    protected static void nSetStartTime(long effect, double startTime) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.start = startTime;
        }
    }

    @Implementation
    protected static double nDuration(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.duration;
    }

    @Implementation
    protected static void nSetDuration(long effect, double duration) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.duration = duration;
        }
    }

    @Implementation
    protected static float nSpeed(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.speed;
    }

    @Implementation
    protected static void nSetSpeed(long effect, float speed) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.speed = speed;
        }
    }

    @Implementation
    protected static double nDurationOfOneCycle(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.cycle;
    }

    @Implementation
    protected static void nSetDurationOfOneCycle(long effect, double duration) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.cycle = duration;
        }
    }

    @Implementation
    protected static int nFollowType(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.follow;
    }

    @Implementation
    protected static void nSetFollowType(long effect, int followType) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.follow = followType;
        }
    }

    @Implementation
    protected static int nExtendType(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.extend;
    }

    @Implementation
    protected static void nSetExtendType(long effect, int extendType) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.extend = extendType;
        }
    }

    @Implementation
    protected static float nFilterGetAlpha(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.alpha;
    }

    @Implementation
    protected static void nFilterSetAlpha(long effect, float alpha) {
        StubEffect e = StubEffect.of(effect);
        if (e != null) {
            e.alpha = alpha;
        }
    }

    @Implementation
    protected static long nFilterResource(long effect) {
        return resource(effect);
    }

    @Implementation
    protected static boolean nSetFilterResource(long effect, long resource) {
        return setResource(effect, resource);
    }

    @Implementation
    protected static long nAnimationResource(long effect) {
        return resource(effect);
    }

    @Implementation
    protected static boolean nSetAnimationResource(long effect, long resource) {
        return setResource(effect, resource);
    }

    @Implementation
    protected static long nTextAnimationResource(long effect) {
        return resource(effect);
    }

    @Implementation
    protected static boolean nSetTextAnimationResource(long effect, long resource) {
        return setResource(effect, resource);
    }

    @Implementation
    protected static long nTrackAnimationResource(long effect) {
        return resource(effect);
    }

    @Implementation
    protected static boolean nSetTrackAnimationResource(long effect, long resource) {
        return setResource(effect, resource);
    }

    @Implementation
    protected static long nVideoEffectResource(long effect) {
        return resource(effect);
    }

    @Implementation
    protected static boolean nSetVideoEffectResource(long effect, long resource) {
        return setResource(effect, resource);
    }

    private static long resource(long effect) {
        StubEffect e = StubEffect.of(effect);
        return e == null ? 0 : e.resource;
    }

    private static boolean setResource(long effect, long resource) {
        StubEffect e = StubEffect.of(effect);
        return e != null && e.setResource(resource);
    }
}
