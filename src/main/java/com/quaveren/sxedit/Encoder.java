/*
 * Encodes H.264 video from an input Surface with MediaCodec in asynchronous mode and hands each
 * output to a Muxer. Expected call order: setMuxer, optionally set mBitrate, prepareEncoder,
 * render into getInputSurface, signalEndOfInputStream, then release. prepareEncoder starts a
 * HandlerThread and creates the codec on it so that the callback runs on that thread. The callback
 * routes codec-config data to the muxer's extra data, format changes to addVideoTrack, frames to
 * writeVideoFrame and end of stream to the muxer's release, so the muxer must be set before
 * prepareEncoder.
 */
package com.quaveren.sxedit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

class Encoder {
    // H.264 Advanced Video
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    // Color format supported by input Surface
    private static final int COLOR_FormatSurface = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    /**
     * MediaFormat reads KEY_I_FRAME_INTERVAL in seconds, so this asks for a key frame every 10
     * seconds.
     */
    private static final int IFRAME_INTERVAL = 10;

    private float mBitsPerPixel = 0.25f;//0.25 default

    /**
     * Bitrate set by EncoderApi21.setBitrate; 0 keeps the one derived from mBitsPerPixel.
     */
    int mBitrate;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private HandlerThread mEncoderThread;
    private Muxer mMuxer;

    // Creates the codec on the encoder thread so its callbacks run there
    private static class CreateEncoderHandler extends Handler {
        /**
         * Guarded by this handler's monitor, and read and written only inside synchronized blocks,
         * so the waiting thread sees the update.
         */
        private boolean mCreateDone;
        private MediaCodec mCodec;

        CreateEncoderHandler(Looper looper) {
            super(looper);
        }

        /**
         * Any message triggers creation; an IOException leaves mCodec null, which create() then
         * returns.
         */
        public void handleMessage(Message message) {
            try {
                mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The flag is set even when creation failed, so create() always stops waiting.
            synchronized (this) {
                mCreateDone = true;
                notifyAll();
            }
        }

        /**
         * Runs on the caller's thread: it posts the message, then blocks until the encoder thread
         * has finished, and the loop covers spurious wakeups; an interrupt is printed and the wait
         * goes on.
         */
        MediaCodec create() {
            sendEmptyMessage(0);
            synchronized (this) {
                while (!mCreateDone) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return mCodec;
            }
        }
    }

    public boolean prepareEncoder(int width, int height, int frameRate) {
        // Example: 1280x720 at 30 fps gives 921600 * 30 * 0.25 = 6,912,000 bits per second, unless
        // mBitrate is non-zero.
        int bitrate = mBitrate != 0 ? mBitrate : (int) (width * height * frameRate * mBitsPerPixel);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mEncoderThread = new HandlerThread("SX Video Encoder");
        mEncoderThread.start();
        // Blocks until the codec exists on the encoder thread; a null codec makes prepareEncoder
        // return false, with the thread left running.
        mEncoder = new CreateEncoderHandler(mEncoderThread.getLooper()).create();
        if (mEncoder == null) return false;
        // MediaCodec requires setCallback before configure to use asynchronous mode.
        mEncoder.setCallback(mCallback);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only between configure and start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        return true;
    }

    private MediaCodec.Callback mCallback = new MediaCodec.Callback() {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {

        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // mEncoder is the same codec as the codec argument.
            ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
            // A codec-config buffer goes to the muxer as extra data and is not written as a frame.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                //SPS/PPS info
                mMuxer.setVideoExtraData(encodedData, info.size);
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // End of stream is checked before size, so any data in that buffer is not written;
                // the muxer is released on the encoder thread.
                mMuxer.release();
            } else if (info.size != 0) {
                boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                // Moves the read position to the payload's start; the length passed on is
                // info.size.
                if (info.offset != 0) {
                    encodedData.position(info.offset);
                }
                mMuxer.writeVideoFrame(encodedData, info.size, keyFrame, info.presentationTimeUs);
            }
            // Every branch, end of stream included, gives the buffer back to the codec; false
            // means nothing is rendered.
            mEncoder.releaseOutputBuffer(index, false);
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            e.printStackTrace();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // The muxer's video track uses the dimensions the codec actually reports, which become
            // known only at this point.
            mMuxer.addVideoTrack(width, height);
        }
    };

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setMuxer(Muxer muxer) {
        mMuxer = muxer;
    }

    public void signalEndOfInputStream() {
        // Valid only for codecs that take input from a Surface, so prepareEncoder must have run
        // first.
        mEncoder.signalEndOfInputStream();
    }

    /**
     * Stops and releases the codec and its input surface on the encoder thread, after the callback
     * that released the muxer has handed back its last buffer, then lets that thread quit.
     */
    void release() {
        if (mEncoderThread != null) {
            // Stopping and releasing are posted to the encoder thread so they run in order after
            // callbacks already queued there.
            new Handler(mEncoderThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mEncoder != null) {
                        mEncoder.stop();
                        mEncoder.release();
                        mEncoder = null;
                    }
                    if (mInputSurface != null) {
                        mInputSurface.release();
                        mInputSurface = null;
                    }
                }
            });
            // quitSafely lets messages that are already due, including the posted runnable, run
            // before the looper stops.
            mEncoderThread.quitSafely();
            // Clearing the field makes a second release call do nothing.
            mEncoderThread = null;
        }
    }
}
