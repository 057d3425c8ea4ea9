/*
 * Thin wrapper that forwards each call to a static native method along with the stored audio
 * manager handle. Unlike the editing wrappers, no method checks the handle first, so a zero handle
 * is passed straight to native code. Every getter reads the current value from native code and
 * nothing is cached on the Java side, so values such as the current time follow the last seek or
 * duration set natively.
 */
package com.quaveren.sxedit;

public class SXAudioManager {
    private long mNativeAudioManager;

    public SXAudioManager(long nativeAudioManager) {
        mNativeAudioManager = nativeAudioManager;
    }

    public void setDuration(double duration) {
        nSetDuration(mNativeAudioManager, duration);
    }

    public double getDuration() {
        return nDuration(mNativeAudioManager);
    }

    public double getMaxTrackOutPoint() {
        return nMaxTrackOutPoint(mNativeAudioManager);
    }

    public void seek(double time) {
        nSeek(mNativeAudioManager, time);
    }

    public double getCurrentTime() {
        return nCurrentTime(mNativeAudioManager);
    }

    public double getOutputSampleRate() {
        return nOutputSampleRate(mNativeAudioManager);
    }

    public double getOutputChannelCount() {
        return nOutputChannelCount(mNativeAudioManager);
    }

    static native void nSetDuration(long nativeAudioManager, double duration);

    static native double nDuration(long nativeAudioManager);

    static native double nMaxTrackOutPoint(long nativeAudioManager);

    static native void nSeek(long nativeAudioManager, double time);

    static native double nCurrentTime(long nativeAudioManager);

    static native double nOutputSampleRate(long nativeAudioManager);

    static native double nOutputChannelCount(long nativeAudioManager);

    static native void nStop(long nativeAudioManager);
}
