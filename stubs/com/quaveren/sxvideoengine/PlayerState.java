/*
 * Stand-in for the absent native engine: one preview player. It keeps the render context (StubRenderContext), its
 * frame count and rate, the current frame, the listener, sync type and extra audio tracks; a step
 * draws a frame (StubConfig.drawFrame) and reports it to the listener, reaching the last frame reports one finish.
 * While recording, every frame played goes to an SXMediaWriter at the output size (5.2 of the engine notes), whose
 * encoders are prepared on a thread of their own so their codec callbacks run while the player thread waits for the
 * file.
 */
package com.quaveren.sxvideoengine;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;

@DoNotInstrument
final class PlayerState {
    /** A mono 16-bit PCM frame of 1024 samples, silent: the preview's sound is not rendered here. */
    private static final byte[] SILENCE = new byte[2048];

    final StubRenderContext context;
    final int frames;
    final int fps;
    final Set<Long> audioTracks = ConcurrentHashMap.newKeySet();
    volatile SXTemplatePlayer.PlayStateListener listener;
    volatile int syncType;
    private int mCurrent;
    private boolean mFinished;
    private SXMediaWriter mWriter;
    private HandlerThread mWriterThread;
    private ShadowFFMuxer.Record mRecordMuxer;
    private boolean mRecordAudio;

    PlayerState(StubRenderContext context) {
        this.context = context;
        frames = context.frames;
        fps = context.config.fps;
    }

    /** Shows frame current + advance (clamped to the clip) and reports it; the first time it is the last, finishes. */
    void step(int advance) {
        SXTemplatePlayer.PlayStateListener listener = this.listener;
        int frame;
        boolean finish;
        synchronized (this) {
            mCurrent = Math.max(0, Math.min(mCurrent + advance, frames - 1));
            frame = mCurrent;
            finish = advance > 0 && frame == frames - 1 && !mFinished;
            mFinished |= finish;
            context.config.drawFrame(frame);
            if (advance > 0 && mWriter != null) {
                mWriter.addVideoFrame();
                if (mRecordAudio) {
                    mWriter.addAudioFrame(SILENCE, false);
                }
                mRecordMuxer.addFrame(fps);
            }
        }
        if (listener != null) {
            listener.onProgressChanged(frame);
            if (finish) {
                listener.onFinish();
            }
        }
    }

    synchronized void seek(int frame) {
        mCurrent = Math.max(0, Math.min(frame, frames - 1));
        mFinished = false;
    }

    synchronized void startRecord(String path, boolean audio) {
        SXMediaWriter writer = new SXMediaWriter();
        try {
            writer.setOutputPath(path);
        } catch (IOException e) {
            return; // nothing is recorded into a file that cannot be opened
        }
        writer.addVideoInput(fps, context.config.outputWidth(), context.config.outputHeight());
        if (audio) {
            writer.addAudioInput(128000, 44100, 1024);
        }
        mWriterThread = new HandlerThread("SXRecord");
        mWriterThread.start();
        CountDownLatch prepared = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        new Handler(mWriterThread.getLooper()).post(() -> {
            try {
                writer.prepare();
                ok[0] = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            prepared.countDown();
        });
        try {
            prepared.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!ok[0]) {
            mWriterThread.quit();
            return;
        }
        writer.getInputSurface();
        mRecordMuxer = ShadowFFMuxer.of(ReflectionHelpers.<Long>callInstanceMethod(writer, "getFFMuxer"));
        mRecordAudio = audio;
        mWriter = writer;
    }

    /** Ends the streams and waits for the encoders, so the file is complete when this returns. */
    synchronized void stopRecord() {
        if (mWriter == null) {
            return;
        }
        mWriter.stopVideo();
        mWriter.stopAudio();
        ReflectionHelpers.callInstanceMethod(mWriter, "awaitEncode");
        mWriterThread.quit();
        mWriter = null;
    }
}
