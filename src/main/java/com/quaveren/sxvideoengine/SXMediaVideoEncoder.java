/*
 * Encodes frames drawn onto an input Surface into H.264 and hands the output to SXMediaMuxer.
 * prepare builds the format from size, frame rate, profile and bit rate, then starts the codec. On
 * API 21+ the codec is created on its own HandlerThread and output comes through a MediaCodec
 * callback: the first output format adds a track and calls the muxer's start, buffers that arrive
 * before the muxer starts are queued, and muxPendingBuffers flushes them once it does. Below API
 * 21 output is pulled by the superclass drain. At end of stream a done flag is set under the
 * muxer's monitor, waking threads in awaitEncode.
 */
package com.quaveren.sxvideoengine;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

import timber.log.Timber;

public class SXMediaVideoEncoder extends SXMediaEncoder {

    private static final boolean DEBUG = true;
    private static final String TAG = "MediaVideoEncoder";

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Defaults used by calcBitRate and the format; frame rate, bits per pixel and I-frame interval
     * can only be changed before prepare.
     */
    private float mBitsPerPixel = 0.25f;
    private int mFrameRate = 15;
    private final int mWidth;
    private final int mHeight;
    private int frameIndex;
    private Surface mSurface;

    private boolean mVideoEncoderDone;

    private int mBitrate;
    private int mIFrameInterval = 2;

    public enum Profile {BASELINE, MAIN, HIGH}

    private Profile mProfile = null;

    /**
     * Guards the pending queues and the handoff between muxPendingBuffers and the codec callback.
     */
    private final Object mMuxLock = new Object();
    /**
     * Once true, the callback muxes without taking mMuxLock.
     */
    private boolean mMuxPendingBuffersFinished = false;

    private HandlerThread mEncoderThread;

    public SXMediaVideoEncoder(final SXMediaMuxer muxer, final DVMediaEncoderListener listener, final int width, final int height, final int frameRate) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
        frameIndex = 0;
        mFrameRate = frameRate;
    }

    public Surface getSurface() {
        return mSurface;
    }

    @Override
    void prepare() throws IOException {
        if (DEBUG) Timber.i("prepare: ");
        // Reset so a newly prepared encoder has no track, no EOS and an unstarted muxer.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;
        if (!asyncMod())
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        else {
            // MediaCodec delivers callbacks set without a Handler on the looper of the thread that
            // created it, so creating it on this HandlerThread routes the output callbacks there.
            mMediaCodec = createEncoder();
        }
        mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // With surface input, frames come from createInputSurface rather than from input buffers,
        // which is why onInputBufferAvailable does nothing.
        mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        MediaCodecInfo.CodecCapabilities cap = mMediaCodec.getCodecInfo().getCapabilitiesForType(MIME_TYPE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mProfile != null) {
                // Set only on API 23+ and only after setProfile; level 4 is asked for, and if the
                // codec lists the profile at no level of 4 or higher, neither key is set.
                int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                int level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
                if (mProfile == Profile.MAIN) {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                } else if (mProfile == Profile.HIGH) {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                }
                if (supportsProfileLevel(cap.profileLevels, profile, level)) {
                    mMediaFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
                    mMediaFormat.setInteger(MediaFormat.KEY_LEVEL, level);
                }
            }
        }
        // An explicit bit rate wins over calcBitRate. On API 21+ it is clamped to the codec's
        // supported range; an exception there leaves it unclamped.
        int bitrate = mBitrate == 0 ? calcBitRate() : mBitrate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                bitrate = cap.getVideoCapabilities().getBitrateRange().clamp(bitrate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // The callback has to be set before configure for the codec to run in asynchronous mode.
        if (asyncMod())
            setEncoderCallback();
        if (DEBUG) Timber.i("video codec format: " + mMediaFormat);
        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start.
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        if (DEBUG) Timber.i("prepare finishing");
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        // Set only once the codec has started; the guarded setters refuse changes from here on.
        mIsPrepared = true;
    }

    private MediaCodec createEncoder() throws IOException {
        mEncoderThread = new HandlerThread("sx video encoder");
        mEncoderThread.start();
        return new CreateEncoderHandler(mEncoderThread.getLooper()).create();
    }

    /**
     * Creates the codec on the looper's thread and blocks the caller until that finishes. If
     * creation throws IOException, create() throws it.
     */
    private static class CreateEncoderHandler extends Handler {
        private MediaCodec mCodec;
        private IOException mError;
        private boolean mCreateDone;

        CreateEncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Runs on the encoder thread's looper, not on the caller of create().
                mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                mError = e;
            }
            // The flag is set and notifyAll called under the handler's monitor, which create()
            // waits on, so the result is visible and the wake-up cannot be lost.
            synchronized (this) {
                mCreateDone = true;
                notifyAll();
            }
        }

        MediaCodec create() throws IOException {
            sendEmptyMessage(0);
            synchronized (this) {
                // An interrupt does not abort creation; the caller keeps waiting.
                while (!mCreateDone) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mError != null) {
                    throw mError;
                }
                return mCodec;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setEncoderCallback() {
        mMediaCodec.setCallback(new MediaCodec.Callback() {

            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0) {
                    Timber.e("BUFFER_FLAG_PARTIAL_FRAME");
                }
                // Until the flush has finished, each callback takes mMuxLock, so no buffer is
                // queued or written while muxPendingBuffers drains the queue; afterwards the lock
                // is skipped.
                if (mMuxPendingBuffersFinished) {
                    muxVideo(index, info);
                } else {
                    synchronized (mMuxLock) {
                        muxVideo(index, info);
                    }
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                e.printStackTrace();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                // The first output format registers the video track and counts as this encoder's
                // start() on the muxer; a later change once started throws.
                if (mMuxerStarted)
                    throw new RuntimeException("format changed twice");
                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                SXMediaMuxer muxer = mWeakMuxer.get();
                mTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
            }
        });
    }

    /**
     * Matches when the codec lists the profile at the requested level or higher; a null level
     * accepts any level. Example: Main at level 4 against entries Main 3.1 and Main 5.1 matches on
     * 5.1.
     */
    private boolean supportsProfileLevel(MediaCodecInfo.CodecProfileLevel[] profileLevels, int profile, Integer level) {
        for (MediaCodecInfo.CodecProfileLevel pl : profileLevels) {
            if (pl.profile == profile) {
                if (level == null) return true;
                if (pl.level >= level) return true;
            }
        }

        return false;
    }

    /**
     * Parallel queues: a buffer index and its BufferInfo sit at the same position. The buffers
     * stay unreleased until flushed.
     */
    private LinkedList<Integer> mPendingVideoEncoderOutputBufferIndices = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> mPendingVideoEncoderOutputBufferInfos = new LinkedList<>();

    @Override
    public void muxPendingBuffers() {
        synchronized (mMuxLock) {
            // Set inside the lock first, so the muxVideo calls below write instead of queuing
            // again.
            mMuxerStarted = true;
            MediaCodec.BufferInfo info;
            while ((info = mPendingVideoEncoderOutputBufferInfos.poll()) != null) {
                int index = mPendingVideoEncoderOutputBufferIndices.poll();
                muxVideo(index, info);
            }
            mMuxPendingBuffersFinished = true;
        }
    }

    @Override
    public boolean encoderDone() {
        return mVideoEncoderDone;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void muxVideo(int index, MediaCodec.BufferInfo info) {
        //check to see if we've already sent end of stream
        if (mIsEOS) {
            if (DEBUG) Timber.e("muxVideo after EOS");
            return;
        }
        // Held without releasing until the muxer's start calls muxPendingBuffers.
        if (!mMuxerStarted) {
            if (DEBUG) Timber.w("muxVideo: mMuxerStarted = false");
            mPendingVideoEncoderOutputBufferIndices.add(index);
            mPendingVideoEncoderOutputBufferInfos.add(info);
            return;
        }
        final ByteBuffer bb = mMediaCodec.getOutputBuffer(index);
        // Through writeSample this becomes FFMuxer extra data; it is released without counting as
        // a frame.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            if (DEBUG) Log.d(TAG, "video encoder: codec config buffer");
            mWeakMuxer.get().writeSample(mTrackIndex, bb, info);
            mMediaCodec.releaseOutputBuffer(index, false);
            return;
        }
        if (info.size != 0) {
            // Limits the buffer to this sample's bytes before the muxer reads it.
            bb.position(info.offset);
            bb.limit(info.offset + info.size);
            long dts = -1;
            if (mProfile != Profile.BASELINE) {
                int offset = 4;    //00 00 00 01 类型的头占4位
                if (bb.get(2) == 0x01) {
                    offset = 3;    // 00 00 01 类型的头占3位
                }
                int type = bb.get(offset) & 0x1f;
                // 0x60 masks nal_ref_idc. Example: header 0x41 is type 1 with reference bits set,
                // so dts is the previous pts plus 100; 0x01 has no reference bits and 0x65 is type
                // 5, so both keep -1. A null profile also takes this branch.
                if ((type == NAL_SLICE) && ((bb.get(offset) & 0x60) != 0)) {
                    dts = mLastDecodeTime + 100;
                }
                mLastDecodeTime = info.presentationTimeUs;
            }
            // Duration is in microseconds with integer division: at 15 fps, 1000000 / 15 = 66666.
            mWeakMuxer.get().writeSample(mTrackIndex, bb, info, dts, 1000000 / mFrameRate);
            newFrameEncoded();
        }
        // Released after writing, empty buffers included; the EOS flag is checked after its data
        // is written.
        mMediaCodec.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEOS = true;
            if (DEBUG) Timber.i("video encoder: EOS");
            // Done flag set and notifyAll sent under the muxer's monitor, the one both awaitEncode
            // methods wait on.
            synchronized (mWeakMuxer.get()) {
                mVideoEncoderDone = true;
                mWeakMuxer.get().notifyAll();
            }
        }
    }

    private long mLastDecodeTime;

    /**
     * Same start code and NAL type parsing as muxVideo, copying vBufferInfo.size bytes from the
     * buffer's current position; the last SPS buffer is written ahead of each IDR slice.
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

    private DataOutputStream mOutput;
    public static final int NAL_SLICE = 1;
    public static final int NAL_SLICE_IDR = 5;
    public static final int NAL_SPS = 7;
    private byte[] sps_pps_buf;

    @Override
    protected void drain() {
        // In async mode output comes through the callback, so the superclass drain is skipped.
        if (!asyncMod())
            super.drain();
    }

    @Override
    protected void release() {
        Log.e(TAG, "release:");
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
        // The looper thread is quit only after super.release().
        if (mEncoderThread != null) {
            mEncoderThread.quit();
        }
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * calculate bit rate
     *
     * @return
     */
    private int calcBitRate() {
        // Example: 0.25 bits per pixel at 15 fps and 1280x720 gives 0.25 * 15 * 921600 =
        // 3,456,000, logged as 3456000 / 1048576 ≈ 3.30.
        final int bitrate = (int) (mBitsPerPixel * mFrameRate * mWidth * mHeight);
        Log.e(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    private static int[] recognizedFormats = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
    };

    /**
     * Only COLOR_FormatSurface counts as recognized.
     */
    private static boolean isRecognizedViewFormat(int colorFormat) {
        Log.e(TAG, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        final int n = recognizedFormats != null ? recognizedFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (recognizedFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void signalEndOfInputStream() {
        if (DEBUG) Timber.i("sending EOS to encoder");
        // signalEndOfInputStream is only avairable for video encoding with surface
        // and equivalent sending a empty buffer with BUFFER_FLAG_END_OF_STREAM flag.
        mMediaCodec.signalEndOfInputStream();	// API >= 18
    }

    @Override
    protected long getPTSUs() {
        // Derived from the frame count: frame 30 at 15 fps gives 30 * 1000000 / 15 = 2,000,000 µs;
        // the long literal keeps the product from overflowing int.
        return frameIndex * 1000000L / mFrameRate;
    }

    private long mStartTime;

    private long getRealTimeUs() {
        long result;
        // The first call records the start and returns 0; later calls round elapsed nanoseconds to
        // microseconds, e.g. 1,500,600 ns gives (1500600 + 500) / 1000 = 1501.
        if (mStartTime == 0) {
            mStartTime = SystemClock.elapsedRealtimeNanos();
            result = 0;
        } else
            result = (SystemClock.elapsedRealtimeNanos() - mStartTime + 500) / 1000;
        return result;
    }

    private boolean mUseRealTime;

    public void setUseRealTime(boolean useRealTime) {
        this.mUseRealTime = useRealTime;
    }

    @Override
    protected void newFrameEncoded() {
        // Called for each non-empty sample written, moving getPTSUs on by one frame interval.
        frameIndex++;
    }

    public void setFrameRate(int frameRate) {
        // Ignored after prepare, when the format has already been configured.
        if (!mIsPrepared)
            this.mFrameRate = frameRate;
    }

    public void setBitsPerPixel(float bitsPerPixel) {
        if (!mIsPrepared)
            mBitsPerPixel = bitsPerPixel;
    }

    public void setIFrameInterval(int iFrameInterval) {
        if (!mIsPrepared)
            mIFrameInterval = iFrameInterval;
    }

    /**
     * Read only by prepare, so it takes effect only if set before it.
     */
    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    public void awaitEncode() {
        if (!asyncMod())
            return;
        try {
            // The EOS sets the done flag and notifies under the muxer's monitor (muxVideo).
            final SXMediaMuxer muxer = mWeakMuxer.get();
            // An interrupt ends this wait early, unlike the muxer's awaitEncode, which keeps
            // waiting.
            synchronized (muxer) {
                while (!mVideoEncoderDone) {
                    muxer.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
