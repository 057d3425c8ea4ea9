/*
 * Wraps a native audio thumbnail, which holds waveform data for one file and is built through a
 * shared SXAudioThumbnailCache. The native handle exists only if a valid cache was given. Each
 * query checks isValid first and returns 0, false or null without a handle. Native progress
 * callbacks arrive through progressChangedFromJni and are re-posted to the main looper before the
 * listener is told. release frees the handle once; finalize calls it as a fallback.
 */
package com.quaveren.sxedit.audio;

import android.os.Handler;
import android.os.Looper;

public class SXAudioThumbnail {
    private String mAudioPath;
    private long mNativeThumbnail;
    private Handler mMainHandler;

    /**
     * With a null or released cache the handle stays 0 and no handler is created, so every later
     * query takes its fallback branch.
     */
    public SXAudioThumbnail(String audioPath, SXAudioThumbnailCache cacheToUse) {
        mAudioPath = audioPath;
        if (cacheToUse != null && cacheToUse.isValid()) {
            mMainHandler = new Handler(Looper.getMainLooper());
            // The object itself is passed so native code can call back into
            // progressChangedFromJni. The handler is created first so it exists before any
            // callback can arrive.
            mNativeThumbnail = nInitThumbnail(audioPath, cacheToUse.mNativeThumbCache, this);
        }
    }

    public boolean isValid() {
        // A handle counts as live only when positive, so both 0 (never created or released) and a
        // negative value read as invalid.
        return mNativeThumbnail > 0;
    }

    public float getProgress() {
        if (isValid()) {
           return nGetProgress(mNativeThumbnail);
        }else {
            return 0.0f;
        }
    }

    public boolean isFullyLoaded() {
        if (isValid()) {
            return nIsFollyLoaded(mNativeThumbnail);
        }else {
            return false;
        }
    }

    public int[] getThumbData(int channelIndex, double startTime, double endTime) {
        // A reversed range (end before start) returns null without calling native. Equal start and
        // end is passed on.
        if (isValid() && endTime >= startTime) {
            return  nGetThumbData(mNativeThumbnail, channelIndex, startTime, endTime);
        }else {
            return null;
        }
    }

    public float duration() {
        if (isValid()) {
            return nDuration(mNativeThumbnail);
        }else {
            return 0f;
        }
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    private OnAnalysisProgressChangedListener onAnalysisProgressChangedListener;

    public void setOnAnalysisProgressChangedListener(OnAnalysisProgressChangedListener listener) {
        onAnalysisProgressChangedListener = listener;
    }

    public void release() {
        // The listener is cleared first, so progress runnables still queued on the main thread
        // find null and skip the call.
        onAnalysisProgressChangedListener = null;
        // The zero check plus the reset to 0 make a second release, including the one from
        // finalize, a no-op.
        if (mNativeThumbnail > 0) {
            nReleaseThumb(mNativeThumbnail);
            mNativeThumbnail = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
    }


    /**
     * Runs on whatever thread the native side uses. It posts to the main looper, and the listener
     * field is read only when the runnable runs, so the listener current at that moment is the one
     * called.
     */
    private void progressChangedFromJni(final float progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onAnalysisProgressChangedListener != null) {
                    onAnalysisProgressChangedListener.onAnalysisProgressChanged(progress);
                }
            }
        });
    }

    public interface OnAnalysisProgressChangedListener {
        void onAnalysisProgressChanged(float progress);
    }

    private static native long nInitThumbnail(String audioPath, long nativeThumbCache, SXAudioThumbnail thumbnail);

    private static native float nGetProgress(long nativeThumbnail);

    private static native int[] nGetThumbData(long nativeThumbnail, int channelIndex, double startTime, double endTime);

    private static native boolean nIsFollyLoaded(long nativeThumbnail);

    private static native float nDuration(long nativeThumbnail);

    private static native void nReleaseThumb(long nativeThumbnail);

}
