/*
 * Transcodes one input video into an output file on a worker thread, resizing and transforming
 * frames through native code and encoding them with a surface-fed video encoder into a muxer.
 * Callers configure size, frame rate, time range and bitrate with setters, then call start. run
 * reads the input's metadata, derives output dimensions and duration, builds the encoder and
 * muxer, and hands everything to a native formatter. The native side calls back through the
 * SXVideoRenderUpdater methods to report start, progress, pending frames, finish or cancel, and
 * run waits on the muxer until encoding ends before reporting the result.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

public class SXCompositor extends SXRender implements Runnable, SXVideoRenderUpdater {

    static {
        // Loads the native library when the class is first initialized, so the native methods
        // declared here can be bound.
        System.loadLibrary("SXVideoSDK");
    }

    private SXMediaMuxer mMuxer;
    private String mInputFile;
    private String mOutputFile;
    private boolean mKeepAudio;
    /**
     * Native formatter handle; it stays 0 until prepareVideoFormatter succeeds inside run, and
     * cancel relies on that.
     */
    private long mFormatter;
    /**
     * 0 means take that dimension from the input video after rotation.
     */
    private int width = 0, height = 0;
    private Matrix mTransform;
    private SXMediaVideoEncoder mVideoEncoder;
    private SXMediaAudioEncoder mAudioEncoder;
    private int mFrameRate = 15;
    /**
     * mDuration of 0 means run derives it from the input length minus mStartTime.
     */
    private float mStartTime = 0, mDuration = 0;
    private float mBitsPerPixel = 0.25f;
    private int mBitRate;
    /**
     * Starts true and is overwritten by the native finish callback; run combines it with the
     * exception state.
     */
    private boolean mSuccess = true;
    /**
     * Set only by renderCancel; it stops run from sending a result after a cancel has already been
     * reported.
     */
    private boolean mCancelled;


    /**
     * A null transform is replaced by a new identity Matrix, so the native formatter never
     * receives null here.
     */
    public SXCompositor(String input, String output, Matrix transform, boolean keepAudio) {
        mInputFile = input;
        mOutputFile = output;
        mKeepAudio = keepAudio;
        if (transform == null) {
            transform = new Matrix();
        }
        mTransform = transform;
    }

    public void setFrameRate(int framerate) {
        mFrameRate = framerate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public void setDuration(float duration) {
        // Any duration below 0.1 seconds is rejected, which includes 0; leave the duration unset
        // to have run derive it.
        if (duration < 0.1) {
            throw new RuntimeException("The duration time must be greater than zero");
        }
        mDuration = duration;
    }

    /**
     * Each call starts a new thread running run on this same object, so the shared fields are
     * reused.
     */
    public void start() {
        Thread thread = new Thread(this, "SXCompositor");
        thread.start();
    }

    public void cancel() {
        // Before run has created the formatter this check fails and the cancel request is dropped.
        if (mFormatter != 0l) {
            SXVideo.compositorCancel(mFormatter);
        }
    }

    @Override
    public void run() {
        Exception exception = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mMuxer = new SXMediaMuxer(mOutputFile);
            mediaMetadataRetriever.setDataSource(mInputFile);
            long ffmuxer = mMuxer.getFFMxuer();
            if (mKeepAudio) {
                String hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                // Audio is muxed only when keepAudio was requested and the metadata contains
                // "yes".
                if (hasAudio != null && hasAudio.contains("yes")) {
                    mMuxer.setHasAudio(true);
                }
            }
            String svideoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing width entry makes parseInt throw, which the catch below turns into a
            // failed result.
            int videoWidth = Integer.parseInt(svideoWidth);

            String svideoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int videoHeight = Integer.parseInt(svideoHeight);

            if (mDuration == 0) {
                String sDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Metadata duration is in milliseconds; for example 12500 with a start of 2.5
                // gives 12.5 - 2.5 = 10 seconds.
                mDuration = Float.parseFloat(sDuration) / 1000;
                mDuration -= mStartTime;
            }

            float rotation = 0;
            String sRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A file without a rotation entry is taken as unrotated.
            if (sRotation != null) {
                rotation = Float.parseFloat(sRotation);
            }
            // Rotated sources are swapped to display orientation, for example 1920x1080 at 90
            // degrees becomes 1080x1920.
            if (rotation == 90 || rotation == 270) {
                int tWidth = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tWidth;
            }

            if (width == 0) {
                width = videoWidth;
            }
            if (height == 0) {
                height = videoHeight;
            }

            // The encoder needs even dimensions
            if ((width & 1) == 1) {
                // Rounds odd sizes down, for example 1081 becomes 1080; explicit setWidth or
                // setHeight values are adjusted the same way.
                width--;
            }

            if ((height & 1) == 1) {
                height--;
            }

            // The null argument and the encoder's surface tie frame input to native rendering
            // rather than to Java buffers.
            mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, width, height, mFrameRate);
            mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
            mVideoEncoder.setBitrate(mBitRate);
            // The muxer must be prepared before the formatter starts producing frames into the
            // encoder surface.
            mMuxer.prepare();

            // The muxer handle fetched earlier is handed to native code together with the encoder
            // surface and this object as the callback target.
            mFormatter = SXVideo.shared().prepareVideoFormatter(mVideoEncoder.getSurface(), mAudioEncoder, mInputFile, width, height, mTransform, mStartTime, mDuration, this, mFrameRate, ffmuxer);
            // A 0 handle means the native side rejected the input; the exception becomes the
            // failure message passed to notifyUiResult.
            if (mFormatter == 0) {
                throw new IllegalStateException("input file is not support");
            }
            SXVideo.shared().nativeStartVideoFormatter(mFormatter);
            // Blocks this worker thread until the muxer finishes, which the finish and cancel
            // callbacks drive by ending the encoder's input stream.
            mMuxer.awaitEncode();
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        } finally {
            // The retriever and both encoders are released whether or not an exception occurred.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }

            if (mAudioEncoder != null) {
                mAudioEncoder.release();
            }
        }

        // A cancelled run reports only through notifyUiCancel. Success requires both the native finish
        // flag and no exception. On success the message is empty.
        if (!mCancelled) {
            notifyUiResult(mSuccess && (exception == null), exception == null ? "" : exception.getMessage());
        }
    }

    @Override
    public void renderStart() {
        notifyUiStart();
    }

    @Override
    public void newFrameWillBeAvailable() {
        if (mVideoEncoder != null) {
            mVideoEncoder.drain();
        }
    }

    @Override
    public void renderUpdate(float progress) {
        notifyUiProgress(progress);
    }

    /**
     * Ends the encoder's input and drains the rest of its output; the stored flag is read by run
     * after awaitEncode returns.
     */
    @Override
    public void renderFinish(boolean success) {
        mSuccess = success;
        mVideoEncoder.signalEndOfInputStream();
        mVideoEncoder.drain();
    }

    /**
     * Cancels the same way as finish, reports the cancel right away, and sets mCancelled so run
     * skips notifyUiResult.
     */
    @Override
    public void renderCancel() {
        mCancelled = true;
        mVideoEncoder.signalEndOfInputStream();
        mVideoEncoder.drain();
        notifyUiCancel();
    }

    /**
     * Stored and handed to the video encoder as bits per pixel in run; the default is 0.25.
     */
    public void setBitrateFactor(float factor) {
        mBitsPerPixel = factor;
    }

    public void setBitrate(int bitrate) {
        mBitRate = bitrate;
    }

    @SuppressWarnings("unused")
    public static int getVideoSupportType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        return nGetVideoSupportType(filePath);
    }

    private static native int nGetVideoSupportType(String input);
}
