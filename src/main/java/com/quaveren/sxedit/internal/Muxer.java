/*
 * Wraps a native muxer handle created from an output path at construction and passes it video
 * track setup, codec extra data and encoded frames. release frees the native side, then sets a
 * flag under the object lock and wakes waiters, so another thread can block in awaitRelease until
 * that has happened; the flag is never cleared.
 */
package com.quaveren.sxedit.internal;

import java.nio.ByteBuffer;

public class Muxer {
    private long mNativeMuxer;
    private boolean released = false;

    Muxer(String outputPath) {
        mNativeMuxer = nInitMuxer(outputPath);
    }

    void addVideoTrack(int width, int height) {
        nAddVideoTrack(mNativeMuxer, width, height);
    }

    void setVideoExtraData(ByteBuffer data, int size) {
        nSetVideoExtraData(mNativeMuxer, data, size);
    }

    void writeVideoFrame(ByteBuffer buffer, int size, boolean keyFrame, long pts) {
        nWriteVideoFrame(mNativeMuxer, buffer, size, keyFrame, pts);
    }

    public void release() {
        // Native release runs before the flag is set, so any thread woken from awaitRelease sees
        // it already done.
        nRelease(mNativeMuxer);
        synchronized (this) {
            released = true;
            notifyAll();
        }
    }

    /**
     * Returns at once if release has already run; an interrupt is printed and the wait continues.
     */
    void awaitRelease() {
        synchronized (this) {
            while(!released) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    long getNativeMuxer() {
        return mNativeMuxer;
    }

    private static native long nInitMuxer(String path);
    private static native void nAddVideoTrack(long nativeMuxer, int width, int height);
    private static native void nSetVideoExtraData(long nativeMuxer, ByteBuffer buffer, int size);
    private static native void nWriteVideoFrame(long nativeMuxer, ByteBuffer buffer, int size, boolean keyFrame, long pts);
    private static native void nRelease(long nativeMuxer);
}
