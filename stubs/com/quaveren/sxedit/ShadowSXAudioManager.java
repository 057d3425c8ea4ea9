/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXAudioManager, an edit's audio mix. A mix
 * lasts as long as its edit unless given a duration of its own; its out-point is the latest end of the audio tracks
 * in the edit's groups; its output format is that of the first .wav in the edit's groups, else DEFAULT_SAMPLE_RATE
 * and DEFAULT_CHANNELS (the stand-in's choice). A handle of no mix reads 0.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXAudioManager.class)
public class ShadowSXAudioManager {
    static final int DEFAULT_SAMPLE_RATE = 44100;
    static final int DEFAULT_CHANNELS = 2;

    /** The mix of an edit, kept on the edit's extras under KEY. */
    static final class Mix {
        static final String KEY = "audioMix";
        final long handle;
        final StubEdit edit;
        /** Seconds, or negative: the edit's. */
        volatile double explicitDuration = -1;
        volatile double currentTime;

        Mix(StubEdit edit) {
            this.edit = edit;
            handle = Handles.put(this);
        }

        double duration() {
            double d = explicitDuration;
            return d >= 0 ? d : edit.duration();
        }

        /** The first .wav source in the edit's groups, or null. */
        StubResource wav() {
            for (StubGroup group : edit.groups) {
                for (StubTrack track : group.tracks) {
                    StubResource source = track.resource;
                    if (source != null && source.sampleRate > 0) {
                        return source;
                    }
                }
            }
            return null;
        }
    }

    @Implementation
    protected static void nSetDuration(long nativeAudioManager, double duration) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        if (mix != null) {
            mix.explicitDuration = duration;
        }
    }

    @Implementation
    protected static double nDuration(long nativeAudioManager) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        return mix == null ? 0 : mix.duration();
    }

    @Implementation
    protected static double nMaxTrackOutPoint(long nativeAudioManager) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        double end = 0;
        if (mix == null) {
            return end;
        }
        for (StubGroup group : mix.edit.groups) {
            for (StubTrack track : group.tracks) {
                if (track.type == SXTrack.SX_TRACK_TYPE_AUDIO) {
                    end = Math.max(end, track.end());
                }
            }
        }
        return end;
    }

    /** Clamped to the mix's duration. */
    @Implementation
    protected static void nSeek(long nativeAudioManager, double time) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        if (mix != null) {
            mix.currentTime = Math.max(0, Math.min(time, mix.duration()));
        }
    }

    @Implementation
    protected static double nCurrentTime(long nativeAudioManager) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        return mix == null ? 0 : mix.currentTime;
    }

    @Implementation
    protected static double nOutputSampleRate(long nativeAudioManager) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        StubResource wav = mix == null ? null : mix.wav();
        return mix == null ? 0 : wav == null ? DEFAULT_SAMPLE_RATE : wav.sampleRate;
    }

    @Implementation
    protected static double nOutputChannelCount(long nativeAudioManager) {
        Mix mix = Handles.get(nativeAudioManager, Mix.class);
        StubResource wav = mix == null ? null : mix.wav();
        return mix == null ? 0 : wav == null ? DEFAULT_CHANNELS : wav.channels;
    }
}
