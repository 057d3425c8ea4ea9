package com.quaveren.sxvideoengine;

/**
 * An extra audio track from an audio file, mixed in by SXTemplateRender.addAudioTrack and
 * SXTemplatePlayer.addAudioTrack. The engine holds the track behind mNativeAudioTrack.
 */
public class AudioTrack {

    static {
        System.loadLibrary("SXVideoSDK");
    }

    long mNativeAudioTrack = 0;

    public AudioTrack(String audioPath) {
        mNativeAudioTrack = nCreateAudioTrack(audioPath);
    }

    public void release() {
        nReleaseAudioTrack(mNativeAudioTrack);
        mNativeAudioTrack = 0;
    }

    @Override
    protected void finalize() {
        release();
    }

    private static native long nCreateAudioTrack(String audioPath);
    private static native void nReleaseAudioTrack(long nativeAudioTrack);
}
