/*
 * Combines encoded video and audio samples from SXMediaVideoEncoder and SXMediaAudioEncoder into
 * one output file, through either Android's MediaMuxer or FFMuxer; useMediaMuxer() returns false,
 * so the FFMuxer branch is the one taken. Encoders register with addEncoder and are prepared
 * together. Each reports its output format through addTrack and then calls start(), and the muxer
 * starts only once every registered encoder has called it; in async mode it then has the video
 * encoder flush the samples it queued in the meantime. Samples arrive through writeSample, each
 * encoder calls stop() at end of stream, and the last such call releases the muxer.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SXMediaMuxer {

    private static final String TAG = "SXMediaMuxer";
    private static final boolean DEBUG = true;
    private static final String DIR_NAME = "DemonVideo";
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

    private MediaMuxer mMediaMuxer;
    private FFMuxer mFFMuxer;
    /**
     * mEncoderCount is the number of registered encoders. mStatredCount is start() calls minus
     * stop() calls, so the muxer starts when the two match and releases when the count falls to
     * zero.
     */
    private int mEncoderCount, mStatredCount;
    /**
     * Track indexes handed out by FFMuxer, kept so writeSample can tell video samples from audio
     * ones.
     */
    private int mVideoTrack, mAudioTrack;

    private boolean mIsStarted;
    private SXMediaEncoder mVideoEncoder, mAudioEncoder;

    private String mOutputPath;

    SXMediaMuxer(String filePath) throws IOException {
        mOutputPath = filePath;
        File f = new File(mOutputPath);
        // Any existing file at the path is removed before the muxer opens it.
        if (f.exists()) {
            f.delete();
        }
        if (useMediaMuxer()) {
            mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } else {
            mFFMuxer = new FFMuxer(filePath);
        }
        mEncoderCount = mStatredCount = 0;
        mIsStarted = false;
    }

    public String getOutputFilePath () {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        // Audio goes first so a failed audio encoder is dropped and mEncoderCount lowered before
        // the video codec starts and may call start() from its callback; with 2 still counted, the
        // single video start() would never reach the count.
        if (mAudioEncoder != null)
            mAudioEncoder.prepare();
        // An audio encoder with no codec never starts, so the muxer goes on with the video alone.
        if (mAudioEncoder != null && !mAudioEncoder.mIsPrepared) {
            mAudioEncoder = null;
            mEncoderCount--;
        }
        if (mVideoEncoder != null)
            mVideoEncoder.prepare();
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(SXMediaEncoder encoder) {
        if (encoder instanceof SXMediaVideoEncoder) {
            if (mVideoEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
        } else if (encoder instanceof SXMediaAudioEncoder) {
            if (mAudioEncoder != null)
                throw new IllegalArgumentException("Audio encoder already added.");
            mAudioEncoder = encoder;
        } else
            throw new IllegalArgumentException("unsupported encoder");
        // Recounted from the two fields, so the count is always 0, 1 or 2; adding a second encoder
        // of the same kind throws instead.
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }


    /**
     * request start recording from encoder
     *
     * @return true when muxer is ready to write
     */
    boolean start() {
        if (DEBUG) android.util.Log.e(TAG, "start:");
        // Example: with video and audio registered, the first call makes the count 1 of 2 and
        // returns false; the second makes it 2, starts the muxer and returns true.
        mStatredCount++;
        if ((mEncoderCount > 0) && (mStatredCount == mEncoderCount)) {
            if (useMediaMuxer())
                mMediaMuxer.start();
            mIsStarted = true;
            if (DEBUG) android.util.Log.e(TAG, "MediaMuxer started:");
            // Video samples that arrived before every track existed were queued by the video
            // encoder; the audio queue is flushed later, from writeSample, once the video codec
            // config has been written.
            if (asyncMod()) {
                if (mVideoEncoder != null) {
                    mVideoEncoder.muxPendingBuffers();
                }
            }
        }
        return mIsStarted;
    }

    /**
     * request stop recording from encoder when encoder received EOS
     */
    void stop() {
        if (DEBUG) android.util.Log.e(TAG, "stop:mStatredCount=" + mStatredCount);
        // Called once per encoder at end of stream; the release happens on the call that brings
        // the count to zero or below.
        mStatredCount--;
        if ((mEncoderCount > 0) && (mStatredCount <= 0)) {
            if (useMediaMuxer()) {
                mMediaMuxer.stop();
                mMediaMuxer.release();
            } else {
                mFFMuxer.release();
            }
            mIsStarted = false;
            if (DEBUG) android.util.Log.e(TAG, "MediaMuxer stopped:");
            if (mOutput != null) {
                try {
                    mOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * assign encoder to this calss. this is called from encoder.
     *
     * @param format
     */
    int addTrack(final MediaFormat format) {
        // All tracks must be added before start. FFMuxer picks the stream kind from the MIME type:
        // AVC becomes a video stream of the format's width and height, anything else an audio
        // stream.
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");
        int trackIndex;
        if (useMediaMuxer()) {
            trackIndex = mMediaMuxer.addTrack(format);
        } else {
            if (format.getString(MediaFormat.KEY_MIME).compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0) {
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                trackIndex = mFFMuxer.addVideoStream(width, height);
                mVideoTrack = trackIndex;
            } else {
                trackIndex = mFFMuxer.addAudioStream();
                mAudioTrack = trackIndex;
            }
        }
        if (DEBUG) android.util.Log.e(TAG, "addTrack:trackNum=" + mEncoderCount + ",trackIndex=" + trackIndex + ",format=" + format);
        return trackIndex;
    }

    void writeSample(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // -1 for dts and duration is passed through to FFMuxer as is.
        writeSample(trackIndex, byteBuf, bufferInfo, -1, -1);
    }

    /**
     * write encoded data to muxer
     *
     * @param trackIndex
     * @param byteBuf
     * @param bufferInfo
     */
    void writeSample(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, long dts, int duration) {
        // On the MediaMuxer branch samples are dropped while no encoder has started.
        if (useMediaMuxer()) {
            if (mStatredCount > 0)
                mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        } else {
            // Codec config buffers (for AVC, the SPS/PPS) go to FFMuxer as stream extra data
            // rather than as samples; true marks the video stream.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                if (trackIndex == mVideoTrack) {
                    mFFMuxer.writeExtraData(true, byteBuf, bufferInfo.size);
                    // In async mode the audio encoder's queued samples are flushed only after the
                    // video extra data is written, so the video headers reach FFMuxer first.
                    if (asyncMod()) {
                        if (mAudioEncoder != null) {
                            mAudioEncoder.muxPendingBuffers();
                        }
                    }
                } else {
                    mFFMuxer.writeExtraData(false, byteBuf, bufferInfo.size);
                }
            } else {
                boolean isVideo = trackIndex == mVideoTrack;
                // The key frame flag comes from the codec's BUFFER_FLAG_KEY_FRAME; pts, dts and
                // duration go through as given.
                boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                mFFMuxer.writeEncodedData(byteBuf, bufferInfo.size, isVideo, isKeyFrame, bufferInfo.presentationTimeUs, dts, duration);
            }
        }
    }

    private DataOutputStream mOutput;
    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;
    private byte[] sps_pps_buf;

    /**
     * The byte at index 2 tells a 3-byte start code (00 00 01) from a 4-byte one (00 00 00 01),
     * and the NAL type is the low five bits of the byte after it. An SPS buffer is kept and
     * written again ahead of each IDR slice.
     */
    private void onEncodedAvcFrame(ByteBuffer bb, MediaCodec.BufferInfo vBufferInfo) {
        int offset = 4;
        if (bb.get(2) == 0x01) {
            offset = 3;
        }
        int type = bb.get(offset) & 0x1f;
        if (type == NAL_SPS) {
            sps_pps_buf = new byte[vBufferInfo.size];
            bb.get(sps_pps_buf);
        } else if (type == NAL_SLICE) {
            final byte[] bytes = new byte[vBufferInfo.size];
            bb.get(bytes);
            try {
                mOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == NAL_SLICE_IDR) {
            final byte[] bytes = new byte[vBufferInfo.size];
            bb.get(bytes);
            try {
                mOutput.write(sps_pps_buf);
                mOutput.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits. Masking with 0xFF stops sign extension, so
     * (byte) 0xFF gives "ff" rather than "ffffffff", and 0x0A gets its leading zero as "0a".
     */
    public static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : bytes) {
            tmp = Integer.toHexString(0xFF & b);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    void awaitEncode() {
        if (!asyncMod())
            return;
        // Waits on this object's monitor, the same one under which the video encoder sets its done
        // flag and calls notifyAll, so the check and the wait cannot miss the wake-up. An
        // interrupt is printed and the wait goes on.
        synchronized (this) {
            while (((mVideoEncoder != null) && !mVideoEncoder.encoderDone()) || ((mAudioEncoder != null) && !mAudioEncoder.encoderDone())) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "awaitEncode: exit");
        }
    }

    boolean useMediaMuxer() {
        return false;
    }

    /**
     * Async mode relies on MediaCodec.setCallback, which needs API 21 (LOLLIPOP).
     */
    boolean asyncMod() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    long getFFMxuer() {
        // Native FFMuxer handle, or 0 on the MediaMuxer branch.
        return useMediaMuxer() ? 0 : mFFMuxer.getNativeMuxer();
    }


    public void setHasAudio(boolean hasAudio) {
        // Only FFMuxer is told whether an audio stream is expected.
        if (!useMediaMuxer()) {
            mFFMuxer.setHasAudio(hasAudio);
        }
    }
}
