/*
 * Stand-in for the absent native engine: one render, re-encode or composite job. Started on the caller's thread, it
 * makes the updater calls the Java side waits for, in order: renderStart, then per frame newFrameWillBeAvailable, the
 * frame drawn (custom source providers asked for their textures, StubConfig.drawFrame) into the muxer's record,
 * renderUpdate(done / total); then exactly one of renderFinish(true) or, when cancelled (read at start and between
 * frames), renderCancel. A frame it renders is the background colour: nothing to keep. The file gets a sound track
 * when the job has music or the render context has extra audio tracks.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
final class EngineJob {
    final SXVideoRenderUpdater updater;
    final long ffmuxer;
    final float fps;
    int frames;
    /** The render context's frame drawn first (a time range's start). */
    int firstFrame;
    long renderContext;
    boolean audio;
    volatile boolean cancelled;

    EngineJob(SXVideoRenderUpdater updater, long ffmuxer, float fps, int frames) {
        this.updater = updater;
        this.ffmuxer = ffmuxer;
        this.fps = fps;
        this.frames = Math.max(frames, 0);
    }

    /** Extra audio tracks of a render context (nSetAudioTracks), kept on the context: its render mixes them in. */
    static void setAudioTracks(long renderContext, long[] tracks) {
        StubRenderContext context = StubRenderContext.of(renderContext);
        if (context != null) {
            context.extras.put("audioTracks", tracks.clone());
        }
    }

    private static boolean hasAudioTracks(long renderContext) {
        StubRenderContext context = StubRenderContext.of(renderContext);
        Object tracks = context == null ? null : context.extras.get("audioTracks");
        for (long track : tracks == null ? new long[0] : (long[]) tracks) {
            if (ShadowAudioTrack.of(track) != null) {
                return true;
            }
        }
        return false;
    }

    void run() {
        ShadowFFMuxer.Record muxer = ShadowFFMuxer.of(ffmuxer);
        StubRenderContext context = StubRenderContext.of(renderContext);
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
            if (context != null) {
                context.config.drawFrame(firstFrame + frame - 1);
            }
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
