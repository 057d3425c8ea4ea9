/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXAudioTrack, over the track's StubTrackFx:
 * fades, volume, speed and pitch as set; the resource is the one the track was made from.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXAudioTrack.class)
public class ShadowSXAudioTrack {

    @Implementation
    protected static void nSetFadeInDuration(long m, int own, String tid, double fadeIn) {
        StubTrackFx.write(m, tid, fx -> fx.fadeIn = fadeIn);
    }

    @Implementation
    protected static void nSetFadeOutDuration(long m, int own, String tid, double fadeOut) {
        StubTrackFx.write(m, tid, fx -> fx.fadeOut = fadeOut);
    }

    @Implementation
    protected static void nSetVolume(long m, int own, String tid, float volume) {
        StubTrackFx.write(m, tid, fx -> fx.volume = volume);
    }

    @Implementation
    protected static void nSetSpeed(long m, int own, String tid, float speed) {
        StubTrackFx.write(m, tid, fx -> fx.speed = speed);
    }

    @Implementation
    protected static void nSetPitch(long m, int own, String tid, float pitch) {
        StubTrackFx.write(m, tid, fx -> fx.pitch = pitch);
    }

    @Implementation
    protected static double nFadeInDuration(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.fadeIn, 0.0);
    }

    @Implementation
    protected static double nFadeOutDuration(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.fadeOut, 0.0);
    }

    @Implementation
    protected static float nVolume(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.volume, 0f);
    }

    @Implementation
    protected static float nSpeed(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.speed, 0f);
    }

    @Implementation
    protected static float nPitch(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.pitch, 0f);
    }

    @Implementation
    protected static long nResource(long m, int own, String tid) {
        StubTrack track = StubTrack.find(m, tid);
        return track == null || track.resource == null ? 0 : track.resource.handle;
    }
}
