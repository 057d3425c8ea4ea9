/*
 * Base for MediaCodec encoders that write into a shared SXMediaMuxer. The constructor registers
 * the encoder with the muxer and keeps only a weak reference to it. The synchronous path uses
 * encode to queue input and drain to move output to the muxer, adding the track and starting the
 * muxer on the first format change. Subclasses supply timestamps and a per-frame hook, plus their
 * own output handling for callback mode. release stops the codec and, if this encoder started its
 * track, the muxer.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import timber.log.Timber;

public abstract class SXMediaEncoder {
    private static final boolean DEBUG = true;
    private static final String TAG = "DVMediaEncoder";

    /**
     * Microseconds passed to each dequeue call, so encode and drain both poll in 100 µs steps.
     */
    protected static final int TIMEOUT_USEC = 100;


    public interface DVMediaEncoderListener {

        void onPrepared(SXMediaEncoder encoder);

        void onStopped(SXMediaEncoder encoder);
    }

    /**
     * Held weakly so the encoder does not keep the muxer alive.
     */
    protected final WeakReference<SXMediaMuxer> mWeakMuxer;

    protected final DVMediaEncoderListener mListener;

    protected MediaCodec mMediaCodec;
    protected boolean mIsEOS;
    protected boolean mMuxerStarted;
    protected int mTrackIndex;
    protected MediaFormat mMediaFormat;
    /**
     * Volatile because release may clear it from another thread while encode or drain is looping
     * on it.
     */
    protected volatile boolean mIsPrepared;

    private MediaCodec.BufferInfo mBufferInfo;

    public SXMediaEncoder(final SXMediaMuxer muxer, final DVMediaEncoderListener listener) {
        // A muxer is required, since registration with it happens here in the constructor.
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        mIsPrepared = false;
        mWeakMuxer = new WeakReference<SXMediaMuxer>(muxer);
        muxer.addEncoder(this);
        mListener = listener;

        mBufferInfo = new MediaCodec.BufferInfo();
    }

    public String getOutputPath() {
        final SXMediaMuxer muxer = mWeakMuxer.get();
        return muxer != null ? muxer.getOutputFilePath() : null;
    }

    abstract void prepare() throws IOException;

    /**
     * Callback-driven encoding needs API 21 (Lollipop) or later; below that, subclasses use encode
     * and drain.
     */
    protected boolean asyncMod() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The listener is told first; then mIsPrepared is cleared so encode and drain loops stop
     * before the codec is released.
     */
    protected void release() {
        Timber.d(getClass().getSimpleName() + " release");
        if (mListener != null) {
            mListener.onStopped(this);
        }
        mIsPrepared = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            } catch (Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
        }
        // Only an encoder that added a track and started the muxer stops it.
        if (mMuxerStarted) {
            SXMediaMuxer muxer = mWeakMuxer != null ? mWeakMuxer.get() : null;
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    Log.e(TAG, "failed stopping muxer", e);
                }
            }
        }
        mBufferInfo = null;
    }

    protected void signalEndOfInputStream() {
        Log.e(TAG, "sending EOS to encoder");
        // A length of 0 makes encode queue an empty buffer flagged as end of stream.
        encode(null, 0, getPTSUs());
    }

    /**
     * Uses the pre-21 input buffer array and loops until an input buffer frees or mIsPrepared
     * clears. A length at or below 0 sends end of stream instead of data.
     */
    protected void encode(final ByteBuffer buffer, final int length, final long presentationTimeUS) {
        if (!mIsPrepared) return;
        final ByteBuffer[] buffers = mMediaCodec.getInputBuffers();
        while (mIsPrepared) {
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                final ByteBuffer inputBuffer = buffers[inputBufferIndex];
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                if (length <= 0) {
                    mIsEOS = true;
                    Log.e(TAG, "send BUFFER_FLAG_END_OF_STREAM");
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0,
                            presentationTimeUS, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                    break;
                } else {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length,
                            presentationTimeUS, 0);
                }
                // Either branch queues exactly one buffer and then leaves the loop.
                break;
            }
        }
    }

    /**
     * Writes all output that is ready now, stopping at INFO_TRY_AGAIN_LATER, at end of stream, or
     * when mIsPrepared goes false.
     */
    protected void drain() {
        if (mMediaCodec == null) return;
        ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
        int encoderStatus;
        final SXMediaMuxer muxer = mWeakMuxer.get();
        if (muxer == null) {
            Log.e(TAG, "muxer is unexpectedly null");
            return;
        }
        LOOP:
        while (mIsPrepared) {
            encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break LOOP;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.e(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                // The muxer accepts this encoder's track only once.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat format = mMediaCodec.getOutputFormat();
                mTrackIndex = muxer.addTrack(format);
                mMuxerStarted = true;
                // If start returns false, the muxer is polled every 100 ms until isStarted, and an
                // interrupt leaves drain entirely.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted())
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                break LOOP;
                            }
                    }
                }
            } else if (encoderStatus < 0) {
                Log.e(TAG, "drain:unexpected result from encoder#dequeueOutputBuffer: " + encoderStatus);
            } else {
                final ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.e(TAG, "drain:BUFFER_FLAG_CODEC_CONFIG");
                    muxer.writeSample(mTrackIndex, encodedData, mBufferInfo);
                    // Zeroed so the config data is not written a second time as a frame below.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("drain:muxer hasn't started");
                    }
                    // Limits the buffer to the valid region the codec reported before writing it.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    muxer.writeSample(mTrackIndex, encodedData, mBufferInfo);
                    newFrameEncoded();
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                }
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // End of stream ends the drain and marks the encoder unprepared, so later
                    // encode and drain calls return at once.
                    mIsPrepared = false;
                    break LOOP;
                }
            }
        }
    }

    /**
     * drain calls this after each non-empty frame it writes.
     */
    protected abstract void newFrameEncoded();

    protected abstract void muxPendingBuffers();

    public abstract boolean encoderDone();

    protected abstract long getPTSUs();

    /**
     * Timestamp of the last frame drain wrote.
     */
    private long prevOutputPTSUs = 0;
}
