/*
 * Drives playback of a native video template, keeping a looping MediaPlayer background track in
 * step with the rendered frames, and records, captures and samples frames. Public calls post
 * messages to a private "SXPlayer" handler thread, which is the only place the native player is
 * stepped, seeked, recorded or released. Results from that thread go back through mMainHandler to
 * callbacks on the main looper. The native player comes from setTemplate. setDisplay must run
 * before frames can appear, and stop posts a release that ends the handler thread.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SXTemplatePlayer {
    private static final String TAG = "SXTemplatePlayer";
    /**
     * Codes for the player thread's queue. MSG_START_RECORD, MSG_CAPTURE_FRAME and MSG_GET_PIXEL
     * are also reused as result codes on mMainHandler.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_STEP = 1;
    private static final int MSG_SEEK = 2;
    private static final int MSG_RELEASE = 3;
    private static final int MSG_START_RECORD = 4;
    private static final int MSG_STOP_RECORD = 5;
    private static final int MSG_CAPTURE_FRAME = 6;
    private static final int MSG_UPDATE_CURRENT = 7;
    private static final int MSG_GET_PIXEL = 8;
    /**
     * Public because getHandler exposes the player thread's handler, so outside code can post this
     * code to it directly.
     */
    public static final int MSG_SURFACE_DESTROYED = 9;

    private long mRenderContext;
    private long mNativePlayer;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Written by the native progress callback. replaceAudio reads it to decide whether the new
     * track needs a resync seek.
     */
    private int mCurrentFrame;

    private SXTemplate mTemplate;
    private int mDuration; // 模板时长
    /**
     * Template length in milliseconds from frameToMs. calculateMusicProgress compares it against
     * mMusicDuration.
     */
    private int mDurationMs;
    private int mMusicDuration; // 音乐时长
    private int mFrameRate;
    /**
     * Whole milliseconds per frame from integer division, e.g. 30 fps gives 33 and 25 fps gives
     * 40.
     */
    private int mInterval;

    private MediaPlayer mMediaPlayer;
    private boolean mFinished;
    /**
     * Starts true, so no MSG_STEP loop runs until start() clears it.
     */
    private boolean mPause = true;
    /**
     * Set once by stop(). After that the player thread ignores every message except MSG_RELEASE.
     */
    private boolean mStopped;
    private boolean mInitSucceed;
    private boolean mRenderEveryOtherFrame;

    private PlayStateListener mListener;

    private Handler mHandler;
    /**
     * Runs callbacks on the main looper. Each case reads the callback field at delivery time, so a
     * callback replaced in the meantime receives the result.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORD:
                    if (mOnRecordFinishListener != null) {
                        Bundle bundle = msg.getData();
                        mOnRecordFinishListener.onRecordResult(bundle.getBoolean("success"),
                                bundle.getInt("errCode"), bundle.getString("errMsg"));
                    }
                    break;

                case MSG_CAPTURE_FRAME:
                    if (mCaptureCallback != null) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        mCaptureCallback.onCaptureFinish(bitmap);
                    }
                    break;

                case MSG_GET_PIXEL:
                    if (mGetPixelCallback != null) {
                        mGetPixelCallback.onGetPixel(msg.arg1);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * The handler thread is started before setTemplate because setTemplate may reach replaceAudio,
     * and seek posts to mHandler.
     */
    SXTemplatePlayer(SXTemplate template, String musicPath) {
        startThread();
        setTemplate(template);

        // Registered after setTemplate because it needs the native handle that setTemplate
        // creates.
        SXVideo.nSetPlayListener(mNativePlayer, new PlayStateListener() {
            @Override
            public void onProgressChanged(int frame) {
                // The frame is stored even after stop, but it is forwarded only while a listener
                // exists and the player is not stopped.
                mCurrentFrame = frame;

                if (mListener != null && !mStopped) {
                    mListener.onProgressChanged(frame);
                }
            }

            @Override
            public void onFinish() {
                // Marks playback ended and paused. start() then sees mFinished and rewinds to
                // frame 0 instead of resuming.
                mFinished = true;
                mPause = true;
                try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    Timber.w(e, "onFinish");
                    e.printStackTrace();
                }

                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        });
    }

    private void startThread() {
        // Uses audio priority for the render loop thread. Its looper backs every native player
        // call in PlayerHandler.
        HandlerThread thread = new HandlerThread("SXPlayer", android.os.Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        mHandler = new PlayerHandler(thread.getLooper());
    }

    void setTemplate(SXTemplate template) {
        mTemplate = template;
        mRenderContext = template.getRenderContext();
        mNativePlayer = SXVideo.nInitPlayer(mRenderContext,
                template.shouldDeleteConfig(), mTemplate.isKeepAssetAudio());
        mDuration = mTemplate.realDuration();
        mFrameRate = mTemplate.frameRate();
        // E.g. 90 frames at 30 fps gives 3000 ms.
        mDurationMs = frameToMs(mDuration);
        mInterval = 1000 / mFrameRate;

        // A template with a default audio path gets its MediaPlayer prepared here, during
        // construction.
        String audio = mTemplate.getDefaultAudio();
        if (!TextUtils.isEmpty(audio)) {
            replaceAudio(audio);
        }
    }

    private int frameToMs(int frame) {
        // Divides in float and then truncates, e.g. frame 45 at 30 fps gives 1500 ms and frame 1
        // at 30 fps gives 33 ms.
        return (int) ((float) frame / mFrameRate * 1000);
    }

    private long getRenderDelay() {
        // When every other frame is rendered, each step advances two frames, so the delay doubles
        // to keep wall-clock speed.
        return mRenderEveryOtherFrame ? mInterval * 2L : mInterval;
    }

    public void start() {
        // After the end is reached, play restarts from frame 0. The seek is queued at the front,
        // so it runs before the first step.
        if (mFinished) {
            mFinished = false;
            mPause = false;
            seek(0);
            mHandler.sendEmptyMessageDelayed(MSG_STEP, getRenderDelay());
        } else if (mPause) {
            mPause = false;
            mHandler.sendEmptyMessageDelayed(MSG_STEP, getRenderDelay());
        }
    }

    public void seek(int frame) {
        mFinished = false;
        // Drops any pending seek so only the latest target is applied. Putting it at the front of
        // the queue makes it run before already queued steps.
        mHandler.removeMessages(MSG_SEEK);
        Message message = mHandler.obtainMessage(MSG_SEEK, frame);
        mHandler.sendMessageAtFrontOfQueue(message);

        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(calculateMusicProgress(frame));
        }
    }

    private int calculateMusicProgress(int frame) {
        // If the music is at least as long as the template, the time maps directly. Otherwise it
        // wraps, because the track loops: with 2000 ms of music, 5000 ms of template and frame 90
        // at 30 fps, 3000 % 2000 gives 1000 ms.
        if (mMusicDuration >= mDurationMs) {
            return frameToMs(frame);
        }

        return frameToMs(frame) % mMusicDuration;
    }

    public void pause() {
        // After stop the MediaPlayer is released and the native player is being torn down, so
        // pausing is skipped.
        if (mStopped) {
            return;
        }
        mPause = true;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // Called on the caller's thread, not posted. The step loop also stops itself on its next
        // tick because mPause is now true.
        SXVideo.nPause(mNativePlayer);
    }

    public void stop() {
        if (mStopped) {
            return;
        }
        // Clearing the listener stops further progress and finish callbacks. The actual native
        // release happens on the player thread, which then quits its looper.
        mStopped = true;
        mListener = null;
        mHandler.sendEmptyMessage(MSG_RELEASE);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void replaceAudio(String audio) {
        // The MediaPlayer is reused across calls. reset() returns it to the idle state, which
        // setDataSource requires.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.reset();

            // Looping matches the modulo wrap in calculateMusicProgress.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(audio);
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();

            mMusicDuration = mMediaPlayer.getDuration();
            // Once playback has moved past frame 1, the native player and the new track are both
            // resynced to frame 1.
            if (mCurrentFrame > 1) {
                seek(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        nSetBgAudio(mNativePlayer, audio);
    }

    static native boolean nSetBgAudio(long player, String audio);

    void setPlayCallback(PlayStateListener listener) {
        mListener = listener;
    }

    public int getDuration() {
        return mDuration;
    }

    public interface PlayStateListener {
        void onProgressChanged(int progressFrame); // 播放进度
        void onFinish(); // 播放完毕
    }

    /**
     * MSG_INIT reads mSurfaceHolder on the player thread, so the holder is stored before the
     * message is posted.
     */
    void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    public boolean isPlaying() {
        // A finished player is not reported as playing even if start() was called.
        return !mPause && !mFinished;
    }

    void surfaceDestroyed() {
        mHandler.sendEmptyMessage(MSG_SURFACE_DESTROYED);
    }

    public interface CaptureCallback {
        /**
         * 截取图片完成
         * @param bitmap        返回图片，ARGB_8888格式
         */
        void onCaptureFinish(Bitmap bitmap);
    }

    private CaptureCallback mCaptureCallback;
    /**
     * Only one capture callback is held. A second call before delivery replaces the first, and
     * both results go to the newer callback.
     */
    public void captureFrame(final CaptureCallback captureCallback) {
        mCaptureCallback = captureCallback;
        mHandler.obtainMessage(MSG_CAPTURE_FRAME).sendToTarget();
    }

    // 下面是录制相关逻辑
    private boolean mIsRecording;
    private long mRecordStartTime;
    private OnRecordFinishListener mOnRecordFinishListener;
    private String mTempFile;
    private String mTempFileAES;
    private String mOutputPath;

    public interface OnRecordFinishListener {
        /**
         * 录制结果回调
         * @param success       成功失败回调
         * @param errCode       错误码
         * @param errMsg        错误信息
         */
        void onRecordResult(boolean success, int errCode, String errMsg);
    }

    /**
     * A repeated call while recording is ignored. The output path must contain a '/', because the
     * temporary files are placed in its directory.
     */
    public void startRecord(String videofile, boolean recordAudio) {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mOutputPath = videofile;
        mRecordStartTime = System.currentTimeMillis();
        String path = videofile.substring(0, videofile.lastIndexOf('/'));
        mTempFile = path + "/temp_video.mp4";
        mTempFileAES = path + "/temp_video_aes.mp4";
        // arg1 carries the recordAudio flag as 1 or 0, and obj carries the temporary file that the
        // native recorder writes.
        Message msg = mHandler.obtainMessage(MSG_START_RECORD, recordAudio ? 1 : 0, 0, mTempFile);
        mHandler.sendMessage(msg);
    }

    /**
     * Has no effect unless recording. The listener later receives the result on the main thread
     * through sendResult.
     */
    public void stopRecord(OnRecordFinishListener listener) {
        if (!mIsRecording) {
            return;
        }
        mOnRecordFinishListener = listener;
        mHandler.sendEmptyMessage(MSG_STOP_RECORD);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Wall-clock milliseconds since startRecord. The value is not reset when recording stops.
     */
    public long recordDuration() {
        return System.currentTimeMillis() - mRecordStartTime;
    }

    private class PlayerHandler extends Handler {
        PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Release is handled before the mStopped check because stop() sets mStopped first.
            // Quitting the looper discards every message queued after it.
            if (msg.what == MSG_RELEASE) {
                SXVideo.nPlayerRelease(mNativePlayer);
                getLooper().quit();
                return;
            }

            if (mStopped) {
                return;
            }

            switch (msg.what) {
                case MSG_INIT:
                    SXVideo.nPlayerSetSurface(mNativePlayer, mSurfaceHolder.getSurface(),
                            mTemplate.mainCompWidth(), mTemplate.mainCompHeight());
                    SXVideo.nPlayerStep(mNativePlayer, false);
                    SXVideo.nPlayerStep(mNativePlayer, false);
                    break;

                case MSG_STEP: {
                    // The loop posts its next tick before stepping, so render time does not add to
                    // the interval. removeMessages keeps repeated start() calls from creating
                    // parallel chains.
                    if (!mPause) {
                        removeMessages(MSG_STEP);
                        mHandler.sendEmptyMessageDelayed(MSG_STEP, getRenderDelay());
                        SXVideo.nPlayerStep1(mNativePlayer, mRenderEveryOtherFrame ? 2 : 1);
                    }
                    break;
                }

                case MSG_SEEK: {
                    int frame = (int) msg.obj;
                    SXVideo.nPlayerSeek(mNativePlayer, frame);
                    // While paused, one frame is stepped so the seek result becomes visible. While
                    // playing, the next MSG_STEP renders it.
                    if (mPause) {
                        SXVideo.nPlayerStep(mNativePlayer, false);
                    }
                    break;
                }

                case MSG_START_RECORD:
                    String path = (String) msg.obj;
                    SXVideo.nPlayerRecord(mNativePlayer, path, (msg.arg1 != 0));
                    break;

                case MSG_STOP_RECORD:
                    SXVideo.nPlayerStopRecord(mNativePlayer);
                    // The flag clears on the player thread. Packing, the network request and file
                    // moves then run on a new thread so the render loop is not blocked.
                    mIsRecording = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            onRecordFinish();
                        }
                    }).start();
                    break;

                case MSG_CAPTURE_FRAME: {
                    // Sized to the main composition and filled natively, then handed to
                    // mMainHandler for the capture callback.
                    Bitmap bitmap = Bitmap.createBitmap(mTemplate.mainCompWidth(),
                            mTemplate.mainCompHeight(), Bitmap.Config.ARGB_8888);
                    SXVideo.nPlayerCapture(mNativePlayer, bitmap);
                    mMainHandler.obtainMessage(MSG_CAPTURE_FRAME, bitmap).sendToTarget();
                    break;
                }

                case MSG_UPDATE_CURRENT:
                    // Coalesces the update. Any update still queued behind this one is dropped, so
                    // a burst renders once.
                    removeMessages(MSG_UPDATE_CURRENT);
                    // arg1 is 1 only for the message that updateCurrentFrame(boolean) posts.
                    SXVideo.nPlayerStep2(mNativePlayer, false, msg.arg1 == 1);
                    break;

                case MSG_GET_PIXEL: {
                    int argb = SXVideo.nPlayerGetPixel(mNativePlayer, msg.arg1, msg.arg2);
                    mMainHandler.obtainMessage(MSG_GET_PIXEL, argb, 0).sendToTarget();
                    break;
                }

                case MSG_SURFACE_DESTROYED:
                    nOnSurfaceDestroyed(mNativePlayer);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on its own thread. It reports code 3 for an invalid feature check, code 5 for network
     * or response failures, and 0 on success, with temporary files deleted on every path.
     */
    private void onRecordFinish() {
        int errCode = 0;
        boolean success = true;
        String errMsg = "";
        SXTemplate.FeatureInfo info = mTemplate.getFeatureInfo();
        if (!info.valid) {
            new File(mTempFile).delete();
            sendResult(3, false, info.info);
            return;
        }

        if (info.needReqServer) {
            // 生成order_sn，order_sn为8位的年月日+32位的16进制MD5字符串
            long time = System.currentTimeMillis();
            // Milliseconds followed by a zero-padded four-digit random number seeded with the same
            // time, e.g. time 123 and a draw of 42 give "1230042".
            String orderBase = String.format(Locale.US, "%d%04d", time, new Random(time).nextInt(10000));
            String orderMd5 = "{\"random\": " + orderBase + ", " + info.info + "}";
            orderMd5 = md5Encode(orderMd5);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String date = format.format(new Date());
            // Eight date digits plus 32 hex characters make a 40-character order number. The same
            // number is passed to both createPack and decodePack.
            String orderSN = date + orderMd5;

            SXVideo.createPack(mTempFile, mTempFileAES, orderSN);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("order_sn", orderSN);
                jsonObject.put("status", 1);
                // info.info must parse as a JSON object with a "features" array. Otherwise the
                // JSONException path sets code 5.
                jsonObject.put("features", new JSONObject(info.info).getJSONArray("features"));
                String result = SXTemplateRender.request("render/charge/cpt/report", jsonObject.toString());
                // An empty reply ends the work early with code 5, after deleting both temporary
                // files.
                if (TextUtils.isEmpty(result)) {
                    errCode = 5;
                    new File(mTempFile).delete();
                    new File(mTempFileAES).delete();
                    sendResult(errCode, false, "网络异常");
                    return;
                }

                JSONObject responseJson = new JSONObject(result);
                int errno = responseJson.getInt("errno");
                // Only errno 0 decodes the packed file into the output path. Any other value
                // reports failure with code 5 and an empty message.
                if (errno == 0) {
                    Log.e(TAG, "onRecordFinish: true");
                    SXVideo.decodePack(mTempFileAES, mOutputPath, orderSN);
                } else {
                    errCode = 5;
                    success = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errCode = 5;
                success = false;
            }
        } else {
            File tmpVideo = new File(mTempFile);

            File out = new File(mOutputPath);
            // An existing output file is deleted first so the rename can take its place.
            if (out.exists()) out.delete();
            tmpVideo.renameTo(out);
        }
        // Cleanup after either branch. A temporary file that was already renamed away is simply
        // absent.
        new File(mTempFile).delete();
        new File(mTempFileAES).delete();
        sendResult(errCode, success, errMsg);
    }

    private void sendResult(int errCode, boolean success, String errMsg) {
        Message message = mMainHandler.obtainMessage();
        // Uses MSG_START_RECORD as the code so the main handler routes the bundle to the record
        // listener.
        message.what = MSG_START_RECORD;
        Bundle data = new Bundle();
        data.putBoolean("success", success);
        data.putInt("errCode", errCode);
        data.putString("errMsg", errMsg);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Hashes the platform-default bytes of the text. If MD5 is unavailable it returns an empty
     * string, which gives an order number of only the date.
     */
    private String md5Encode(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] bytes = md.digest();
            return new String(encodeHex(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final char[] DIGITS_UPPER = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Each byte becomes two uppercase hex characters, high nibble first, e.g. byte 0x3C gives '3'
     * then 'C', so 16 MD5 bytes give 32 characters.
     */
    private static char[] encodeHex(byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS_UPPER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_UPPER[0x0F & data[i]];
        }
        return out;
    }

    /**
     * When retain is false, a plain update is queued before the one with arg1 set to 1. Because
     * the handler drops queued duplicates, only the first one to be handled may render.
     */
    public void updateCurrentFrame(boolean retain) {
        if (!retain) {
            updateCurrentFrame();
        }
        mHandler.obtainMessage(MSG_UPDATE_CURRENT, 1, 1).sendToTarget();
    }

    public void updateCurrentFrame() {
        mHandler.sendEmptyMessage(MSG_UPDATE_CURRENT);
    }

    /**
     * Passed to native code by ordinal, so the order of the constants matters.
     */
    public enum SyncType {
        NONE,
        LOOP_AUDIO,
        DROP_FRAME,
    }

    public void setRenderEveryOtherFrame(boolean renderEveryOtherFrame) {
        mRenderEveryOtherFrame = renderEveryOtherFrame;
    }

    private GetPixelCallback mGetPixelCallback;
    public interface GetPixelCallback {
        void onGetPixel(int argb);
    }

    /**
     * An out-of-range point or missing template returns 0 at once on the caller's thread. Valid
     * points are read on the player thread and delivered on the main thread.
     */
    public void getPixel(int x, int y, GetPixelCallback callback) {
        if (mTemplate == null || x < 0 || y < 0
                || x >= mTemplate.mainCompWidth() || y >= mTemplate.mainCompHeight()) {
            callback.onGetPixel(0);
            mGetPixelCallback = null;
            return;
        }

        mGetPixelCallback = callback;
        mHandler.obtainMessage(MSG_GET_PIXEL, x, y).sendToTarget();
    }

    public boolean addAudioTrack(AudioTrack audioTrack) {
        return nAddAudioTrack(mNativePlayer, audioTrack.mNativeAudioTrack);
    }

    public boolean removeAudioTrack(AudioTrack audioTrack) {
        return nRemoveAudioTrack(mNativePlayer, audioTrack.mNativeAudioTrack);
    }

    private static native boolean nAddAudioTrack(long nativePlayer, long nativeAudioTrack);
    private static native boolean nRemoveAudioTrack(long nativePlayer, long nativeAudioTrack);

    /**
     * 设置视频与音频的同步类型
     */
    public void setSyncType(SyncType syncType) {
        // A zero handle means no native player exists, and the call is then skipped.
        if (mNativePlayer != 0) {
            SXVideo.nPlayerSetSyncType(mNativePlayer, syncType.ordinal());
        }
    }

    /**
     * 获取视频与音频的同步类型，未知时返回无同步
     */
    public SyncType getSyncType() {
        if (mNativePlayer != 0) {
            int nType = SXVideo.nPlayerGetSyncType(mNativePlayer);
            // Maps the native value back by ordinal. Any value with no matching constant falls
            // through to NONE.
            for (SyncType type : SyncType.values()) {
                if (type.ordinal() == nType) {
                    return type;
                }
            }
        }
        return SyncType.NONE;
    }

    public Handler getHandler() {
        return mHandler;
    }

    private static native void nOnSurfaceDestroyed(long nativePlayer);
}
