/*
 * Renders an input file through a native compositor into an MP4 output, feeding a video encoder
 * from native rendering callbacks. run is meant for a worker thread. It creates the native
 * compositor, wires a muxer and video encoder, and hands the encoder's input surface and the
 * settings to nStart, then blocks until the muxer reports encoding finished. mUpdater is how
 * native rendering reaches Java: it drains the encoder per frame, ends the stream on finish or
 * cancel, and forwards progress. The setters are only read when run starts, so they take effect
 * only if called before it.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

public class SXMediaCompositor extends SXRender implements Runnable {
    static {
        System.loadLibrary("SXVideoSDK");
    }

    public interface RenderContextPreparedListener {
        void onRenderContextPrepared();
    }


    private String mInputFile;
    private String mOutputFile;
    private int mWidth;
    private int mHeight;
    /**
     * These -1 defaults for frame rate, start time and duration are passed through unchanged to
     * native code.
     */
    private float mFrameRate = -1;
    private float mStartTime = -1;
    private float mDuration = -1;

    private Matrix mMatrix = new Matrix();
    private SXMediaVideoEncoder mVideoEncoder;
    private int mBackgroundColor;
    /**
     * Native compositor handle from createNativeCompositor; a value of 0 means the input could not
     * be opened.
     */
    private long nCompositor;
    /**
     * Render context handle; it stays 0 until onRenderContextPrepared stores one.
     */
    private long mRenderContext;
    private RenderContextPreparedListener mRenderContextPreparedListener;
    private boolean mCancelled;
    private boolean mRendering;

    /**
     * Passed to the video encoder, together with mBitrate and mInterval, when run builds it.
     */
    private float mBitsPerPixel = 0.25f;
    private int mBitrate;
    private int mInterval = 8;

    /**
     * Rejects empty paths and any output path not ending in ".mp4".
     */
    public SXMediaCompositor(String inputFile, String outputFile) {
        if (TextUtils.isEmpty(inputFile) || TextUtils.isEmpty(outputFile)) {
            throw new IllegalArgumentException("input and output cant not be empty");
        }
        mInputFile = inputFile;
        mOutputFile = outputFile;
        if (!mOutputFile.endsWith(".mp4")) {
            throw new IllegalArgumentException("output file must end with .mp4");
        }
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setFrameRate(float frameRate) {
        mFrameRate = frameRate;
    }

    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public void setMatrix(Matrix matrix) {
        mMatrix = matrix;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setBitrateFactor(float bitsPerPixel) {
        mBitsPerPixel = bitsPerPixel;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setIFrameInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Stores the render context that addWatermark uses, then notifies the listener.
     */
    private void onRenderContextPrepared(long context) {
        mRenderContext = context;
        if (mRenderContextPreparedListener != null) {
            mRenderContextPreparedListener.onRenderContextPrepared();
        }
    }

    public void addWatermark(String watermarkFile, Point offset, PointF scale, float startTime, float duration) {
        // Sends mRenderContext as held at call time, so a call made before the context is prepared
        // passes 0.
        SXVideo.shared().nativeAddWatermark(mRenderContext, watermarkFile, offset.x, offset.y, scale.x, scale.y, startTime, duration);
    }

    public void addWatermark(String[] watermarkFiles, Point offset, PointF scale, float startTime, float duration) {
        SXVideo.shared().nativeAddWatermark1(mRenderContext, watermarkFiles, offset.x, offset.y, scale.x, scale.y, startTime, duration);
    }

    /**
     * Forwards only while run is rendering; a cancel before or after run has no effect.
     */
    public void cancel() {
        if (mRendering) {
            nCancel(nCompositor);
        }
    }

    private SXVideoRenderUpdater mUpdater = new SXVideoRenderUpdater() {
        @Override
        public void renderStart() {

        }

        @Override
        public void newFrameWillBeAvailable() {
            // Drains encoded output before the next frame is drawn to the encoder surface, so the
            // codec keeps output buffers free.
            if (mVideoEncoder != null) {
                mVideoEncoder.drain();
            }
        }

        @Override
        public void renderUpdate(float progress) {
            notifyUiProgress(progress);

        }

        @Override
        public void renderFinish(boolean successful) {
            // Ends the video stream and writes out whatever remains; the successful flag is not
            // read here.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }

        @Override
        public void renderCancel() {
            // Set first so run skips its own result after the cancel notice.
            mCancelled = true;
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
            notifyUiCancel();
        }
    };

    @Override
    public void run() {
        mRendering = true;
        notifyUiStart();
        Exception exception = null;
        SXMediaMuxer muxer = null;

        SXMediaAudioEncoder audioEncoder = null;

        try {
            // A handle of 0 ends run with a "not supported" result; because that return leaves
            // from inside the try, the result call after the finally block does not run.
            nCompositor = createNativeCompositor(mInputFile, mWidth, mHeight, mFrameRate);
            if (nCompositor == 0) {
                notifyUiResult(false, "input file is not support");
                return;
            }

            muxer = new SXMediaMuxer(mOutputFile);
            // The frame rate is truncated to an int here, so 29.97 becomes 29.
            mVideoEncoder = new SXMediaVideoEncoder(muxer, null, mWidth, mHeight, (int) mFrameRate);
            mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
            mVideoEncoder.setBitrate(mBitrate);
            mVideoEncoder.setIFrameInterval(mInterval);

            muxer.prepare();
            // Matrix.getValues fills the nine entries of the 3x3 matrix row by row.
            float[] values = new float[9];
            mMatrix.getValues(values);
            // Blocks while native rendering runs; audioEncoder is still null at this point, so no
            // audio encoder is passed.
            nStart(nCompositor, mVideoEncoder.getSurface(),
                    mStartTime,
                    mDuration,
                    mBackgroundColor,
                    values,
                    mUpdater,
                    audioEncoder, muxer.getFFMxuer());

            // Waits until the muxer reports that encoding is done.
            muxer.awaitEncode();
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        } finally {
            // Runs on every exit, including the early return, so cancel stops forwarding to native
            // code.
            mRendering = false;

            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
            if (audioEncoder != null) {
                audioEncoder.release();
            }
        }

        // A cancelled run has already reported through notifyUiCancel; otherwise success means no
        // exception was caught.
        if (!mCancelled) {
            notifyUiResult(exception == null, Log.getStackTraceString(exception));
        }

    }

    public void setRenderContextPreparedListener(RenderContextPreparedListener listener) {
        mRenderContextPreparedListener = listener;
    }


    private native long createNativeCompositor(String file, int width, int height, float frameRate);

    private native void nStart(long compositor, Surface surface,
                               float startTime,
                               float duration,
                               int backgroundColor,
                               float[] matrix,
                               SXVideoRenderUpdater updater,
                               SXMediaAudioEncoder audioEncoder, long ffMxuer
    );

    private native void nCancel(long compositor);


}
