/*
 * Stand-in for the absent native engine: one render, re-encode or composite job. Started on the caller's thread, it
 * makes the updater calls the Java side waits for, in order: renderStart, then per frame newFrameWillBeAvailable, the
 * frame into the muxer's record, renderUpdate(done / total); then exactly one of renderFinish(true) or, when cancelled
 * (read at start and between frames), renderCancel. A frame it renders is the background colour: nothing to keep.
 * The file gets a sound track when the job has music or the render context has extra audio tracks.
 */
package com.quaveren.sxvideoengine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
final class EngineJob {
    final SXVideoRenderUpdater updater;
    final long ffmuxer;
    final float fps;
    int frames;
    long renderContext;
    boolean audio;
    volatile boolean cancelled;

    EngineJob(SXVideoRenderUpdater updater, long ffmuxer, float fps, int frames) {
        this.updater = updater;
        this.ffmuxer = ffmuxer;
        this.fps = fps;
        this.frames = Math.max(frames, 0);
    }

    /** The extra audio tracks set on a render context (nSetAudioTracks), mixed into its render. */
    private static final Map<Long, long[]> sAudioTracks = new ConcurrentHashMap<>();

    static void setAudioTracks(long renderContext, long[] tracks) {
        sAudioTracks.put(renderContext, tracks);
    }

    static void reset() {
        sAudioTracks.clear();
    }

    private static boolean hasAudioTracks(long renderContext) {
        for (long track : sAudioTracks.getOrDefault(renderContext, new long[0])) {
            if (ShadowAudioTrack.of(track) != null) {
                return true;
            }
        }
        return false;
    }

    void run() {
        ShadowFFMuxer.Record muxer = ShadowFFMuxer.of(ffmuxer);
        if ((audio || hasAudioTracks(renderContext)) && muxer != null) {
            muxer.audio = true;
        }
        updater.renderStart();
        for (int frame = 1; frame <= frames; frame++) {
            if (cancelled) {
                updater.renderCancel();
                return;
            }
            updater.newFrameWillBeAvailable();
            if (muxer != null) {
                muxer.addFrame(fps);
            }
            updater.renderUpdate((float) frame / frames);
        }
        if (cancelled) {
            updater.renderCancel();
            return;
        }
        updater.renderFinish(true);
    }
}
