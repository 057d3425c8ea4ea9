/*
 * Encodes raw audio frames into AAC and hands the compressed samples to the shared muxer. prepare
 * picks an encoder and starts it. On API 21 and later the codec runs in callback mode:
 * writeNewAudioFrame queues bytes, and tryEncodeAudio pairs them with free input buffers. Output
 * buffers in that mode go through muxAudio and are held in a queue until muxPendingBuffers marks
 * the muxer started. On older releases writeNewAudioFrame drains output and fills an input buffer
 * inline through the base class. Timestamps come from a frame counter, and reaching end of stream
 * flips encoderDone and wakes threads waiting on the muxer.
 */
package com.quaveren.sxvideoengine;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import timber.log.Timber;

public class SXMediaAudioEncoder extends SXMediaEncoder {
    private static final boolean DEBUG = true;
    private static final String TAG = SXMediaAudioEncoder.class.getSimpleName();

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * The rate is 44.1 kHz, with one channel; getPTSUs also divides by this rate, so changing it
     * shifts every timestamp.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 128000;
    /**
     * Each queued input counts as this many samples in getPTSUs, so every buffer advances the
     * timestamp by 1024 / 44100 s, about 23,219 µs.
     */
    public static final int SAMPLES_PER_FRAME = 1024;

    /**
     * Counts the input buffers queued so far; it is the only input to getPTSUs and is bumped after
     * each queue.
     */
    private long mCurrentSampleIndex = 0;
    private boolean mAudioEncoderDone;
    /**
     * Guards the pending-input queues shared between the codec callback thread and
     * writeNewAudioFrame.
     */
    private final Object mEncodeLock = new Object();
    /**
     * Serializes muxAudio between the output callback and muxPendingBuffers so held buffers and
     * new ones are written in arrival order.
     */
    private final Object mMuxLock = new Object();

    public SXMediaAudioEncoder(final SXMediaMuxer muxer, final DVMediaEncoderListener listener) {
        super(muxer, listener);

    }

    @Override
    void prepare() throws IOException {
        Timber.i("prepare:");
        // Reset so a fresh track is added when the codec reports its output format.
        mTrackIndex = -1;
        mIsEOS = mMuxerStarted = false;

        // If no encoder handles AAC, prepare returns before mIsPrepared is set, so
        // writeNewAudioFrame later drops every frame.
        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }

        // One channel, to match the mono channel mask set below.
        mMediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

        Timber.i("format: " + mMediaFormat);

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);

        try {
            Timber.i("selected codec: " + mMediaCodec.getCodecInfo().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback has to be installed before configure for MediaCodec to run in asynchronous
        // mode.
        if (asyncMod()) {
            setEncoderCallback();
        }

        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        Timber.i("prepare finishing");
        // A listener failure is only logged and does not stop the encoder from being marked
        // prepared.
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }

        // Set last so writeNewAudioFrame ignores frames until the codec has started.
        mIsPrepared = true;
    }


    /**
     * Free input buffer indices handed over by onInputBufferAvailable, consumed first-in first-out
     * by tryEncodeAudio.
     */
    private LinkedList<Integer> mPendingAudioEncoderInputBufferIndices = new LinkedList<>();
    /**
     * Output indices and their infos that arrived before the muxer started; the two lists are
     * pushed and polled together, so entry n of each belongs to the same buffer.
     */
    private LinkedList<Integer> mPendingAudioEncoderOutputBufferIndices = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> mPendingAudioEncoderOutputBufferInfos = new LinkedList<>();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setEncoderCallback() {
        mMediaCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                // Each new input buffer retries encoding, since frame data may already be waiting
                // with no buffer to take it.
                synchronized (mEncodeLock) {
                    mPendingAudioEncoderInputBufferIndices.add(index);
                    tryEncodeAudio();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                synchronized (mMuxLock) {
                    muxAudio(index, info);
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {

            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // Registers the AAC track and starts the muxer; mMuxerStarted stays false here and
                // is only set in muxPendingBuffers.
                MediaFormat newFormat = codec.getOutputFormat();
                SXMediaMuxer muxer = mWeakMuxer.get();
                mTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
            }
        });
    }


    /**
     * Frames written by the caller and their finish flags, kept as parallel queues filled in the
     * same locked block.
     */
    private LinkedList<byte[]> mPendingWriteBytes = new LinkedList<>();
    private LinkedList<Boolean> mPendingWriteFinish = new LinkedList<>();


    /**
     * Callers hold mEncodeLock. Each call consumes at most one waiting frame and one free input
     * buffer. Because both a new buffer and a new frame trigger a call, at least one of the two
     * queues is left empty after each call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void tryEncodeAudio() {
        // This check only logs; the frame is still queued below.
        if (mIsEOS) {
            Timber.w("tryEncodeAudio after EOS");
        }
        if (mPendingAudioEncoderInputBufferIndices.size() == 0 || mPendingWriteBytes.size() == 0) {
            return;
        }
        Boolean finish = mPendingWriteFinish.poll();
        byte[] bytes = mPendingWriteBytes.poll();

        if (finish == null) {
            Timber.e("tryEncodeAudio: finish = null");
            return;
        }
        Integer encoderIndex = mPendingAudioEncoderInputBufferIndices.poll();
        if (encoderIndex == null) {
            Timber.e("tryEncodeAudio: encoderIndex = null");
            return;
        }

        ByteBuffer encoderInputBuffer = mMediaCodec.getInputBuffer(encoderIndex);

        // A null frame writes nothing; with finish set, the buffer goes out as a zero-length
        // end-of-stream marker.
        if (bytes != null) {
            encoderInputBuffer.put(bytes);
        }

        if (finish) {
            Timber.i("send BUFFER_FLAG_END_OF_STREAM");
            // The timestamp comes from the frame counter; for example, the third frame (index 2)
            // gets about 46,439 µs.
            mMediaCodec.queueInputBuffer(encoderIndex, 0, 0,
                    getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mMediaCodec.queueInputBuffer(encoderIndex, 0, bytes.length,
                    getPTSUs(), 0);
        }
        // Advanced after queueing so the next buffer's timestamp is one frame later.
        mCurrentSampleIndex++;
    }


    /**
     * Dumps one frame's raw bytes to a file named after the frame counter; a null frame is
     * skipped, and IO errors are only printed.
     */
    private void savePcm(byte[] bytes, long currentSampleIndex) {
        if (bytes == null) {
            return;
        }
        DataOutputStream outputStream = null;
        try {
            outputStream = new DataOutputStream(new FileOutputStream("/sdcard/test/pcm/" + currentSampleIndex + ".pcm"));
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a frame as text, one signed 16-bit sample per line, read little-endian from byte
     * pairs.
     */
    private void savePcmToInt(byte[] bytes, long currentSampleIndex) {
        try {
            PrintWriter printWriter = new PrintWriter("/sdcard/test/pcm/i" + currentSampleIndex + ".pcm");
            short sample;
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i += 2) {
                // The low byte comes first: bytes 0x34, 0x12 give 0x1234, printed as 4660, while
                // 0xFF, 0xFF give -1 after the short cast.
                sample = (short) ((bytes[i] & 0x00FF) | ((bytes[i + 1] & 0x00FF) << 8));
                stringBuilder.append(sample).append('\n');
            }
            printWriter.print(stringBuilder.toString());
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs with mMuxLock held, called either from onOutputBufferAvailable or from
     * muxPendingBuffers.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void muxAudio(int encoderOutputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (mIsEOS) {
            Timber.e("muxAudio after EOS");
            return;
        }
        // Before the muxer starts, buffers are held without being released and are replayed later
        // by muxPendingBuffers.
        if (!mMuxerStarted) {
            mPendingAudioEncoderOutputBufferIndices.add(encoderOutputBufferIndex);
            mPendingAudioEncoderOutputBufferInfos.add(bufferInfo);
            return;
        }

        ByteBuffer encodedData = mMediaCodec.getOutputBuffer(encoderOutputBufferIndex);
        // Codec config data is written to the track and released, skipping the end-of-stream
        // check.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, bufferInfo);
            mMediaCodec.releaseOutputBuffer(encoderOutputBufferIndex, false);
            return;
        }

        // Empty buffers, such as a bare end-of-stream marker, are released without being written.
        if (bufferInfo.size != 0) {
            mWeakMuxer.get().writeSample(mTrackIndex, encodedData, bufferInfo);
        }
        mMediaCodec.releaseOutputBuffer(encoderOutputBufferIndex, false);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEOS = true;
            Timber.i("audio encoder: EOS");
            // Waiters on the muxer monitor are woken once the audio side reports done through
            // encoderDone.
            synchronized (mWeakMuxer.get()) {
                mAudioEncoderDone = true;
                mWeakMuxer.get().notifyAll();
            }
        }
    }


    @Override
    protected void muxPendingBuffers() {
        synchronized (mMuxLock) {
            // The flag is set under mMuxLock before the replay, so a callback arriving meanwhile
            // waits on the lock and then writes directly instead of queueing behind the flushed
            // list.
            mMuxerStarted = true;
            MediaCodec.BufferInfo info;
            while ((info = mPendingAudioEncoderOutputBufferInfos.poll()) != null) {
                // Indices were queued in step with infos, so a non-null info always has a matching
                // index.
                int encoderOutputBufferIndex = mPendingAudioEncoderOutputBufferIndices.poll();
                muxAudio(encoderOutputBufferIndex, info);
            }
        }
    }

    @Override
    public boolean encoderDone() {
        return mAudioEncoderDone;
    }


    /**
     * Has no effect until prepare has succeeded. In callback mode the frame is queued and encoded
     * once an input buffer frees; otherwise the calling thread blocks until it can queue the
     * frame.
     */
    public void writeNewAudioFrame(final byte[] bytes, final boolean finish) {
        if (!mIsPrepared) {
            return;
        }
        if (asyncMod()) {
            synchronized (mEncodeLock) {
                mPendingWriteBytes.add(bytes);
                mPendingWriteFinish.add(finish);
                tryEncodeAudio();
            }
        } else {
            // Finished output is pulled first so the codec has room to accept new input.
            drain();

            final ByteBuffer[] buffers = mMediaCodec.getInputBuffers();
            // Spins until an input buffer frees or release clears mIsPrepared.
            while (mIsPrepared) {
                int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                // Only INFO_TRY_AGAIN_LATER is retried; any other returned index is used directly.
                if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) continue;

                final ByteBuffer buffer = buffers[inputBufferIndex];
                buffer.clear();

                if (bytes != null) {
                    buffer.put(bytes);
                }
                if (finish) {
                    // This path marks end of stream right away, whereas callback mode sets mIsEOS
                    // in muxAudio when the last output arrives.
                    mIsEOS = true;
                    Log.e(TAG, "send BUFFER_FLAG_END_OF_STREAM");
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0,
                            getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                } else {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, bytes.length,
                            getPTSUs(), 0);
                    break;
                }
            }

            mCurrentSampleIndex++;
        }

    }

    @Override
    protected long getPTSUs() {
        // The frame count times 1024 samples, divided by 44,100 Hz and given in microseconds:
        // frame 0 is 0, and frame 100 is about 2.32 s.
        return (long) (mCurrentSampleIndex * SAMPLES_PER_FRAME * 1.f / SAMPLE_RATE * 1000000);
    }

    @Override
    protected void newFrameEncoded() {

    }

    /**
     * Walks the device codec list and returns the first encoder whose supported types match
     * mimeType, ignoring case, or null when none does.
     */
    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {

        if (DEBUG) Log.v(TAG, "selectAudioCodec:");

        MediaCodecInfo result = null;
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        LOOP:
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skip decoders
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (DEBUG)
                    Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (result == null) {
                        result = codecInfo;
                        break LOOP;
                    }
                }
            }
        }
        return result;
    }

}
