/*
 * Stand-in for the absent native engine: the extra audio tracks behind AudioTrack. A track is its file's path and
 * duration, read from the file (.wav header or an .mp4 sound track); an unreadable file gets no track (handle 0).
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(AudioTrack.class)
public class ShadowAudioTrack {

    /** One track: the audio file and its length. */
    static final class Track {
        final String path;
        final long durationUs;

        Track(String path, long durationUs) {
            this.path = path;
            this.durationUs = durationUs;
        }
    }

    /** The track behind a handle, or null. */
    static Track of(long nativeAudioTrack) {
        return Handles.get(nativeAudioTrack, Track.class);
    }

    /** The length of an audio file the engine reads (a .wav, or an .mp4 with a sound track); 0 for none. */
    static long audioDurationUs(String path) {
        StubMedia.Wav wav = StubMedia.wav(path);
        StubMedia.Mp4 mp4 = wav == null ? StubMedia.mp4(path) : null;
        return wav != null ? wav.durationUs : mp4 != null && mp4.hasAudio ? mp4.durationUs : 0;
    }

    @Implementation
    protected static long nCreateAudioTrack(String audioPath) {
        long durationUs = audioDurationUs(audioPath);
        return durationUs > 0 ? Handles.put(new Track(audioPath, durationUs)) : 0;
    }

    @Implementation
    protected static void nReleaseAudioTrack(long nativeAudioTrack) {
        if (of(nativeAudioTrack) != null) {
            Handles.remove(nativeAudioTrack);
        }
    }
}
