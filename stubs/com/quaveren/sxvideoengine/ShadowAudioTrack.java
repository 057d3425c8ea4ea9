/*
 * Stand-in for the absent native engine: the extra audio tracks behind AudioTrack. A track is its file's path and
 * duration, read from the file (.wav header or an .mp4 sound track); an unreadable file gets no track (handle 0).
 * Also resets the stand-in's per-render-context track lists between tests.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;
import com.quaveren.stub.MediaFiles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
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

    @Implementation
    protected static long nCreateAudioTrack(String audioPath) {
        MediaFiles.Facts facts = audioPath == null ? null : MediaFiles.read(audioPath);
        return facts != null && facts.audio ? Handles.put(new Track(audioPath, facts.durationUs)) : 0;
    }

    @Implementation
    protected static void nReleaseAudioTrack(long nativeAudioTrack) {
        if (of(nativeAudioTrack) != null) {
            Handles.remove(nativeAudioTrack);
        }
    }

    @Resetter
    public static void reset() {
        EngineJob.reset();
    }
}
