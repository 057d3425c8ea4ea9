/*
 * Encodes frames drawn onto an input Surface into H.264 (AVC) and hands the output to a Muxer.
 * prepareEncoder builds the format, creates the codec on a dedicated HandlerThread through
 * CreateEncoderHandler, then configures and starts it in asynchronous mode. The callback routes
 * codec config data, frames and the end-of-stream signal to the muxer. setMuxer must be called
 * before the codec produces output, since the output and format callbacks use mMuxer.
 * signalEndOfInputStream leads to the end-of-stream buffer that releases the muxer, and release
 * tears the codec down on the encoder thread.
 */
package com.quaveren.sxedit.internal;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Encoder {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private HandlerThread mEncoderThread;
    private Muxer mMuxer;

    /**
     * Creates the codec on the looper thread it is bound to and hands it back to the calling
     * thread; creating it there makes that thread's looper the default one MediaCodec uses for
     * callbacks set later without a handler.
     */
    private static class CreateEncoderHandler extends Handler {
        private boolean mCreateDone;
        private MediaCodec mCodec;

        CreateEncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The flag is set even when creation threw, so create() wakes and returns null instead
            // of waiting forever.
            synchronized (this) {
                mCreateDone = true;
                notifyAll();
            }

        }

        /**
         * Blocks the caller until handleMessage has run, so it must not be called on the handler's
         * own thread, where the queued message could never be handled; an interrupt is printed and
         * the wait resumes.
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

    private MediaCodec.Callback mCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            ByteBuffer outputBuffer = mEncoder.getOutputBuffer(index);

            // A codec config buffer carries stream setup data rather than a frame, so it goes to
            // the muxer as extra data and is never written as a frame.
            boolean configFlag = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if(configFlag) {
                mMuxer.setVideoExtraData(outputBuffer, info.size);
            } else {
                boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // The end-of-stream buffer releases the muxer, which also wakes any thread blocked
                // in Muxer.awaitRelease.
                if(eos) {
                    Log.e("TAG", "onOutputBufferAvailable: EOF");
                    mMuxer.release();
                } else {
                    // Zero-size buffers carry no data and are skipped; a nonzero offset moves the
                    // buffer position to where the data starts before writing.
                    if(info.size != 0) {
                        boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        if(info.offset != 0) {
                            Log.e("TAG", "onOutputBufferAvailable: offset = " + info.offset);
                            outputBuffer.position(info.offset);
                        }
                        mMuxer.writeVideoFrame(outputBuffer, info.size, keyFrame, info.presentationTimeUs);
                    }
                }
            }

            // Every branch falls through to here, so each output buffer goes back to the codec
            // whatever it held; without this the encoder would stall once all its output buffers
            // were held.
            mEncoder.releaseOutputBuffer(index, false);
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            e.printStackTrace();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            // Width and height come from the format the codec reports, and the muxer's video track
            // is created with them.
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            mMuxer.addVideoTrack(width, height);
        }
    };

    /**
     * Bits per pixel per frame, used to derive the bit rate in prepareEncoder.
     */
    private float mBitsPerPixel = 0.25f;

    public boolean prepareEncoder(int width, int height, int frameRate) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests a key frame every 10 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        // Bit rate is width × height × frame rate × mBitsPerPixel; for 1280×720 at 30 fps that is
        // 921600 × 30 × 0.25 = 6,912,000 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * frameRate * mBitsPerPixel));

        mEncoderThread = new HandlerThread("SX Video Encoder");
        mEncoderThread.start();
        // The thread must be started before its looper is taken; create() blocks here until the
        // codec exists or creation has failed.
        mEncoder = new CreateEncoderHandler(mEncoderThread.getLooper()).create();
        if(mEncoder == null) {
            return false;
        }

        // MediaCodec requires the callback to be set before configure for asynchronous mode.
        mEncoder.setCallback(mCallback);
        mEncoder.configure(format, null,null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface can only be created after configure and before start; frames rendered
        // to it become the encoder's input.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        return true;
    }

    /**
     * Null until prepareEncoder has succeeded.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setMuxer(Muxer muxer) {
        mMuxer = muxer;
    }

    /**
     * With surface input this is how the end of input is signaled; the codec then emits the
     * end-of-stream buffer handled in onOutputBufferAvailable.
     */
    public void signalEndOfInputStream() {
        mEncoder.signalEndOfInputStream();
    }

    /**
     * Stops and releases the codec and its input surface on the encoder thread, after the callback
     * that released the muxer has handed back its last buffer, then lets that thread quit.
     */
    public void release() {
        if (mEncoderThread != null) {
            // The runnable is posted before quitSafely, so it is already queued and still runs
            // before the looper stops; posting it after quitSafely would drop it.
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
            mEncoderThread.quitSafely();
            // Clearing the thread makes a second release call do nothing.
            mEncoderThread = null;
        }
    }
}
