package com.quaveren.sxvideoengine;

import java.nio.ByteBuffer;

/**
 * Java side of the engine's .mp4 muxer, fed by SXMediaMuxer. The video stream has index 0 and the
 * audio stream index 1; release finishes the file.
 */
class FFMuxer {

    static {
        System.loadLibrary("SXVideoSDK");
    }

    static final int VIDEO_STREAM = 0;
    static final int AUDIO_STREAM = 1;

    private long mNativeMuxer;

    FFMuxer(String path) {
        mNativeMuxer = nInitMuxer(path);
    }

    int addVideoStream(int width, int height) {
        nAddVideoStream(mNativeMuxer, width, height);
        return VIDEO_STREAM;
    }

    int addAudioStream() {
        nAddAudioStream(mNativeMuxer);
        return AUDIO_STREAM;
    }

    /**
     * Codec config data of the video or audio stream.
     */
    void writeExtraData(boolean isVideo, ByteBuffer data, int size) {
        nWriteExtraData(mNativeMuxer, isVideo, data, size);
    }

    /**
     * dtsUs -1 means none; durationUs -1 means unknown.
     */
    void writeEncodedData(ByteBuffer data, int size, boolean isVideo, boolean isKeyFrame, long ptsUs, long dtsUs, int durationUs) {
        nWriteEncodedData(mNativeMuxer, data, size, isVideo, isKeyFrame, ptsUs, dtsUs, durationUs);
    }

    /**
     * The engine adds the source's audio itself.
     */
    void setHasAudio(boolean hasAudio) {
        nSetHasAudio(mNativeMuxer, hasAudio);
    }

    void release() {
        nRelease(mNativeMuxer);
    }

    long getNativeMuxer() {
        return mNativeMuxer;
    }

    private static native long nInitMuxer(String path);
    private static native void nAddVideoStream(long nativeMuxer, int width, int height);
    private static native void nAddAudioStream(long nativeMuxer);
    private static native void nWriteExtraData(long nativeMuxer, boolean isVideo, ByteBuffer data, int size);
    private static native void nWriteEncodedData(long nativeMuxer, ByteBuffer data, int size, boolean isVideo,
                                                 boolean isKeyFrame, long ptsUs, long dtsUs, int durationUs);
    private static native void nSetHasAudio(long nativeMuxer, boolean hasAudio);
    private static native void nRelease(long nativeMuxer);
}
