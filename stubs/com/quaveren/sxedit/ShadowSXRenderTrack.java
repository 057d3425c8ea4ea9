/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXRenderTrack. It keeps plain state per object
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXResourceType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;

@DoNotInstrument
@Implements(SXRenderTrack.class)
public class ShadowSXRenderTrack {

    // ---- transitions and keyframes (E10, E11)

    /**
     * A transition is a resource folder with a readable config.json: false for anything else. Its duration is the
     * track's (the overlap with the next track when a group arranges its tracks).
     */
    @Implementation
    protected static boolean nSetTransition(long m, int own, String tid, String path, double duration) {
        long transition = StubEffect.folder(path, SXResourceType.Transition.value);
        return transition != 0 && StubTrackFx.read(m, tid, fx -> {
            fx.transition = transition;
            fx.track.transitionDuration = duration;
            return true;
        }, false);
    }

    @Implementation
    protected static boolean nHasTransition(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.transition != 0, false);
    }

    @Implementation
    protected static void nSetTransitionDuration(long m, int own, String tid, double duration) {
        StubTrackFx.write(m, tid, fx -> fx.track.transitionDuration = duration);
    }

    @Implementation
    protected static double nTransitionDuration(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.track.transitionDuration, 0.0);
    }

    @Implementation
    protected static void nRemoveTransition(long m, int own, String tid) {
        StubTrackFx.write(m, tid, fx -> {
            fx.transition = 0;
            fx.track.transitionDuration = 0;
        });
    }

    @Implementation
    protected static long nTransitionResource(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.transition, 0L);
    }

    @Implementation
    protected static boolean nAddKeyframeData(long m, int own, String tid, int type, long time, float[] data,
                                              int interpolator) {
        return StubTrackFx.read(m, tid, fx -> fx.addKey(type, time, data, interpolator, null), false);
    }

    @Implementation
    protected static boolean nAddKeyframePathData(long m, int own, String tid, int type, long time, float[] data,
                                                  float[] tangents) {
        return StubTrackFx.read(m, tid, fx -> fx.addKey(type, time, data, 0, tangents), false);
    }

    @Implementation
    protected static boolean nSetKeyframeData(long m, int own, String tid, int type, long time, float[] data) {
        return StubTrackFx.read(m, tid, fx -> fx.setKey(type, time, data), false);
    }

    @Implementation
    protected static boolean nSetKeyframeInterpolator(long m, int own, String tid, int type, long time,
                                                      int interpolator) {
        return StubTrackFx.read(m, tid, fx -> fx.setInterpolator(type, time, interpolator, null), false);
    }

    @Implementation
    protected static boolean nSetKeyframePathInterpolator(long m, int own, String tid, int type, long time,
                                                          float[] tangents) {
        return StubTrackFx.read(m, tid, fx -> fx.setInterpolator(type, time, 0, tangents), false);
    }

    @Implementation
    protected static float[] nGetKeyframeInterpolateRatio(long m, int own, String tid, int type, long time) {
        return StubTrackFx.read(m, tid, fx -> fx.ratio(type, time), null);
    }

    @Implementation
    protected static void nRemoveKeyframeData(long m, int own, String tid, int type, long time) {
        StubTrackFx.write(m, tid, fx -> fx.removeKey(type, time));
    }

    @Implementation
    protected static int nGetKeyframeSize(long m, int own, String tid, int type) {
        return StubTrackFx.read(m, tid, fx -> fx.keyCount(type), 0);
    }

    @Implementation
    protected static void nClearKeyframes(long m, int own, String tid, int type) {
        StubTrackFx.write(m, tid, fx -> fx.clearKeys(type));
    }

    @Implementation
    protected static void nGetKeyframes(long m, int own, String tid, int type,
                                        HashMap<Long, SXRenderTrack.SXKeyframeData> keyframes,
                                        Class<SXRenderTrack.SXKeyframeData> keyframeClass) {
        StubTrackFx.write(m, tid, fx -> fx.fill(type, keyframes));
    }
}
