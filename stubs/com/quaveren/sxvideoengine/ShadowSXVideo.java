/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXVideo. It keeps plain state per handle
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for. nativeIsLicenseValid has no shadow: it answers false, always.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXVideo.class)
public class ShadowSXVideo {

    // ---- templates: load, inspect, fill, commit, edit, keyframes, support checks (T2-T5, T7, T17)

    // ---- render, preview, frame grab, record, extra audio, re-encode, composite (T6, T8-T11, T15, T16)

    @Implementation
    protected long nativeInitRender(long nativeTemplate, android.view.Surface surface,
                                    SXVideoRenderUpdater renderUpdater, SXMediaAudioEncoder audioEncoder,
                                    String configStr, float sampleRatio, int width, int height, int bitRate,
                                    boolean useH265, String encoderParams, boolean isNLE, long ffmuxer,
                                    Object freezeTextureRemapProvider, boolean crossHueEnabled) {
        // Arguments by position: rc, surface, updater, null, audio path, 0, outW, outH, fps, ... ffmuxer.
        int frames = SXVideo.shared().nativeRealDuration(nativeTemplate);
        if (frames <= 0 || ShadowFFMuxer.of(ffmuxer) == null) {
            return 0;
        }
        com.quaveren.stub.MediaFiles.Facts music = configStr == null ? null : com.quaveren.stub.MediaFiles.read(configStr);
        EngineJob job = new EngineJob(renderUpdater, ffmuxer, bitRate, frames);
        job.renderContext = nativeTemplate;
        job.audio = music != null && music.audio;
        return com.quaveren.stub.Handles.put(job);
    }

    @Implementation
    protected void nativeStartRender(long videoConfig) {
        startJob(videoConfig);
    }

    @Implementation
    protected void nativeCancelRender(long videoConfig) {
        compositorCancel(videoConfig);
    }

    @Implementation
    protected long nativeInitVideoFormatter(android.view.Surface surface, SXMediaAudioEncoder audioEncoder,
                                           String filePath, int width, int height, float[] matrix, float startTime,
                                           float duration, SXVideoRenderUpdater updater, int frameRate,
                                           long ffmuxer) {
        com.quaveren.stub.MediaFiles.Facts source = com.quaveren.stub.MediaFiles.read(filePath);
        if (source == null || !source.video || ShadowFFMuxer.of(ffmuxer) == null) {
            return 0;
        }
        float seconds = Math.min(duration, source.durationUs / 1e6f - Math.max(startTime, 0));
        return com.quaveren.stub.Handles.put(new EngineJob(updater, ffmuxer, frameRate, Math.round(seconds * frameRate)));
    }

    @Implementation
    protected void nativeStartVideoFormatter(long videoConfig) {
        startJob(videoConfig);
    }

    @Implementation
    protected static void compositorCancel(long handle) {
        EngineJob job = com.quaveren.stub.Handles.get(handle, EngineJob.class);
        if (job != null) {
            job.cancelled = true;
        }
    }

    private static void startJob(long handle) {
        EngineJob job = com.quaveren.stub.Handles.get(handle, EngineJob.class);
        if (job != null) {
            job.run();
            com.quaveren.stub.Handles.remove(handle);
        }
    }

    @Implementation
    protected static void nSetAudioTracks(long config, long[] audioTracks) {
        EngineJob.setAudioTracks(config, audioTracks);
    }

    @Implementation
    protected static long nInitPlayer(long config, boolean cc, boolean sc) {
        PlayerState player = new PlayerState(config);
        return player.frames > 0 ? com.quaveren.stub.Handles.put(player) : 0;
    }

    private static PlayerState player(long handle) {
        return com.quaveren.stub.Handles.get(handle, PlayerState.class);
    }

    @Implementation
    protected static void nSetPlayListener(long player, SXTemplatePlayer.PlayStateListener playListener) {
        if (player(player) != null) {
            player(player).listener = playListener;
        }
    }

    @Implementation
    protected static void nPlayerStep(long player, boolean force) {
        if (player(player) != null) {
            player(player).step(0);
        }
    }

    @Implementation
    protected static void nPlayerStep1(long player, int frameNum) {
        if (player(player) != null) {
            player(player).step(frameNum);
        }
    }

    @Implementation
    protected static void nPlayerStep2(long player, boolean startRecord, boolean isForceUpdate) {
        nPlayerStep(player, isForceUpdate);
    }

    @Implementation
    protected static void nPlayerSetSyncType(long player, int type) {
        if (player(player) != null) {
            player(player).syncType = type;
        }
    }

    @Implementation
    protected static int nPlayerGetSyncType(long player) {
        return player(player) == null ? 0 : player(player).syncType;
    }

    @Implementation
    protected static boolean nPlayerSeek(long player, int frameNum) {
        if (player(player) == null) {
            return false;
        }
        player(player).seek(frameNum);
        return true;
    }

    @Implementation
    protected static void nPlayerRelease(long player) {
        if (player(player) != null) {
            player(player).stopRecord();
            com.quaveren.stub.Handles.remove(player);
        }
    }

    @Implementation
    protected static void nPlayerRecord(long player, String file, boolean enable) {
        if (player(player) != null) {
            player(player).startRecord(file, enable);
        }
    }

    @Implementation
    protected static void nPlayerStopRecord(long player) {
        if (player(player) != null) {
            player(player).stopRecord();
        }
    }

    @Implementation
    protected static void nPlayerCapture(long player, android.graphics.Bitmap bmp) {
        if (player(player) != null) {
            bmp.eraseColor(player(player).backgroundColor());
        }
    }

    @Implementation
    protected static int nPlayerGetPixel(long player, int x, int y) {
        return player(player) == null ? 0 : player(player).backgroundColor();
    }


    // ---- stickers, filters, camera templates, portrait matting, engine context (T12-T14, T20, T21)
}
