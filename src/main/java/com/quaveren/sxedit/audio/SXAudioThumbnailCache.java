/*
 * Owns a native cache that stores up to a given number of audio thumbnails, handed to
 * SXAudioThumbnail through its handle. removeThumb drops one entry by path while the handle is
 * live. release frees the handle once and finalize repeats it safely.
 */
package com.quaveren.sxedit.audio;

public class SXAudioThumbnailCache {

    /**
     * Package-private so SXAudioThumbnail can read the handle directly. A value of 0 or below
     * means no usable cache.
     */
    long mNativeThumbCache;

    public SXAudioThumbnailCache(int maxNumThumbsToStore) {
        mNativeThumbCache =  nInitAudioThumbCache(maxNumThumbsToStore);
    }

    public void removeThumb(String audioPath) {
        if (isValid()) {
            nRemoveThumb(mNativeThumbCache, audioPath);
        }
    }

    public boolean isValid() {
        return mNativeThumbCache > 0;
    }

    public void release() {
        // Resetting to 0 makes a repeat call, such as from finalize, a no-op and makes isValid
        // return false.
        if (mNativeThumbCache > 0) {
            nReleaseCache(mNativeThumbCache);
            mNativeThumbCache = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    private static native long nInitAudioThumbCache(int maxNumThumbsToStore);

    private static native void nRemoveThumb(long nativeThumbCache, String audioPath);

    private static native void nReleaseCache(long nativeThumbCache);
}
