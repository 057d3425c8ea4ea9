/*
 * Renders a template into an .mp4 file on a background thread. run() first checks the template's
 * feature info and the optional time range, and may fetch an order number from a license server.
 * It then builds a muxer and a video encoder, passes them with the audio path and registered audio
 * tracks to the native renderer, and blocks until encoding ends. Progress and end-of-stream come
 * back through the mUpdater callbacks, which drain the video encoder. cancel() may run on another
 * thread, so the volatile canceled and mRending flags let it stop a native render that is running
 * or mark one that has not yet started.
 */
package com.quaveren.sxvideoengine;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class SXTemplateRender extends SXRender implements Runnable{

    private static final String TAG = "SXTemplateRender";
    private final SXTemplate mTemplate;
    /**
     * Native render handle from nativeInitRender; zero means init failed, and cancel() only passes
     * it to native code while mRending is true.
     */
    private long mRender;
    private String mAudioPath;
    /**
     * Volatile because cancel() reads it from another thread; it is true only from handle creation
     * until run's try block ends.
     */
    private volatile boolean mRending;
    /**
     * Bits per pixel handed to the video encoder; set through setBitrateFactor.
     */
    private float mBitsPerPixel = 0.25f;
    /**
     * I-frame interval in seconds handed to the video encoder.
     */
    private int mInterval = 8;
    private String mOutputFile;
    private SXMediaMuxer mMuxer;
    private SXMediaVideoEncoder mVideoEncoder;
    private SXMediaAudioEncoder mAudioEncoder;
    private boolean mAddDefaultMusic = true;
    private int mBitrate;
    private SXMediaVideoEncoder.Profile mProfile = null;
    private boolean mEnableHighQuality = false;
    private boolean mMusicFitVideo = true;
    private SXTimeRange mRenderTimeRange;
    /**
     * Set by cancel() or by the native renderCancel callback; after rendering it decides between
     * reporting a result and deleting the output file.
     */
    private volatile boolean canceled;
    /**
     * Order number from the license server; if it is non-empty after rendering, the outcome is
     * confirmed through sendResultToServer.
     */
    private String mOrderSn;

    public static final int NO_ERROR = 0;
    public static final int UNKNOWN_ERROR = 1;
    public static final int CANCELLED = 2;
    public static final int LICENSE_ERROR = 3;
    public static final int CODEC_ERROR = 4;
    public static final int NETWORK_ERROR = 5;
    public static final int AUDIO_NOT_SUPPORT = 6;
    public static final int TIME_RANGE_ERROR = 7;

    /**
     * Set to one of the codes above before a failure is reported; stays NO_ERROR on success.
     */
    private int mErrorCode = NO_ERROR;

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     *
     * @param template 模板实例
     * @param audioPath 音频文件路径，可以为空
     * @param outputFile 输出文件路径,文件必须是.mp4后缀
     */
    public SXTemplateRender(SXTemplate template, String audioPath, String outputFile) {
        mTemplate = template;
        mAudioPath = audioPath;
        // Throws IllegalArgumentException before any field but the template and audio path is set
        // if the path is not an .mp4.
        checkOutputFileName(outputFile);
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    /**
     * 检测当前音频格式是否支持
     * @return true 支持
     */
    public boolean checkAudioSupport() {
        return isAudioSupport(mAudioPath);
    }

    /**
     * An empty path returns false. So does a duration that cannot be read or parsed, which leaves
     * it at 0, or any non-positive duration. Only a file with a positive duration is passed to the
     * native SXVideo.checkAudioSupport.
     */
    public boolean isAudioSupport(String sourceFile) {
        if (TextUtils.isEmpty(sourceFile)) {
            return false;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            mediaMetadataRetriever.setDataSource(sourceFile);
            String duration_s = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(duration_s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs even when setDataSource or parsing threw, so the retriever is always
                // released.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (duration <= 0) {
            return false;
        }
        return SXVideo.checkAudioSupport(sourceFile);
    }

    private void checkOutputFileName(String outputFile) {
        // The check is case-insensitive, so "clip.MP4" is accepted; null is rejected.
        if (outputFile == null || !outputFile.toLowerCase().endsWith(".mp4")) {
            throw new IllegalArgumentException("output file must end with .mp4");
        }
        mOutputFile = outputFile;
    }

    @Override
    public void run() {
        SXTemplate.FeatureInfo featureInfo = mTemplate.getFeatureInfo();
        // An invalid license ends the run before any encoder or file is created, and its info text
        // is reported.
        if (!featureInfo.valid) {
            mErrorCode = LICENSE_ERROR;
            notifyUiResult(false, featureInfo.info);
            return;
        }
        // Checked once getFeatureInfo has committed the template, so realDuration is known.
        if (!checkRenderTimeRange()) {
            return;
        }
        if (featureInfo.needReqServer) {
            // An empty result means all three license servers failed.
            String result = request("render/charge/cpt/request", featureInfo.info);
            if (TextUtils.isEmpty(result)) {
                mErrorCode = NETWORK_ERROR;
                notifyUiResult(false, "License服务器请求失败");
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // Any non-zero errno reports the whole response text as the failure message.
                int errno = json.getInt("errno");
                if (errno != 0) {
                    mErrorCode = NETWORK_ERROR;
                    notifyUiResult(false, "License服务器异常: " + result);
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                mOrderSn = data.getString("order_sn");
                // 探测是否在请求License的时候取消了，通知主动释放
                if (canceled) {
                    // The order already exists, so it is confirmed as failed before returning
                    // without rendering.
                    sendResultToServer(false);
                    return;
                }
            } catch (JSONException e) {
                mErrorCode = NETWORK_ERROR;
                notifyUiResult(false, "json解析失败: " + e);
                e.printStackTrace();
                return;
            }
        }
        Exception exp = null;
        try {
            // Only an audio path set by the caller is validated here; the template's default audio
            // assigned below is not checked.
            if (!TextUtils.isEmpty(mAudioPath) && !isAudioSupport(mAudioPath)) {
                mErrorCode = AUDIO_NOT_SUPPORT;
                notifyUiResult(false, "Audio File not support");
                return;
            }
            long startTimeMs = System.currentTimeMillis();
            mMuxer = new SXMediaMuxer(mOutputFile);
            int outputWidth = mTemplate.getOutputWidth();
            int outputHeight = mTemplate.getOutputHeight();
            // Odd sizes are rounded up to even for the encoder, e.g. 721x1281 becomes 722x1282;
            // the native renderer still receives the template's own sizes.
            if ((outputWidth & 1) != 0) {
                Log.d(TAG, "outputWidth = " + outputWidth);
                ++outputWidth;
            }
            if ((outputHeight & 1) != 0) {
                Log.d(TAG, "outputHeight = " + outputHeight);
                ++outputHeight;
            }
            mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, outputWidth, outputHeight, mTemplate.frameRate());
            mVideoEncoder.setBitsPerPixel(mBitsPerPixel);
            mVideoEncoder.setBitrate(mBitrate);
            mVideoEncoder.setIFrameInterval(mInterval);
            mVideoEncoder.setProfile(mProfile);
            // Never changed, so nativeInitRender receives 0.0 as the audio duration.
            long audioDuration = 0;
            // 如果不设任何音乐，就设为模板的默认音乐
            if (TextUtils.isEmpty(mAudioPath) && mAddDefaultMusic) {
                mAudioPath = mTemplate.getDefaultAudio();
            }
            // Collects the native handle of each registered track in HashSet iteration order.
            long[] tracks = new long[mAudioTracks.size()];
            int i = 0;
            for (AudioTrack track: mAudioTracks) {
                tracks[i] = track.mNativeAudioTrack;
                ++i;
            }
            // The muxer is prepared before native init, which receives the encoder surface and the
            // muxer's native handle.
            mMuxer.prepare();
            mRender = SXVideo.shared().nativeInitRender(mTemplate.getRenderContext(), mVideoEncoder.getSurface(), mUpdater,
                    mAudioEncoder, mAudioPath, (float) audioDuration/1000000,
                    mTemplate.getOutputWidth(), mTemplate.getOutputHeight(),
                    mTemplate.frameRate(), mTemplate.shouldDeleteConfig(),
                    mTemplate.getDrawTextCacheDir(), mMusicFitVideo, mMuxer.getFFMxuer(), mTemplate,
                    mTemplate.isKeepAssetAudio());
            // A zero handle is turned into an exception so the catch below records it, and it
            // becomes UNKNOWN_ERROR unless the run was cancelled.
            if (mRender == 0) {
                throw new IllegalStateException("render init failed");
            }
            Timber.d("audio path: " + mAudioPath);
            SXVideo.nSetAudioTracks(mTemplate.getRenderContext(), tracks);
            if (mRenderTimeRange != null) {
                // Applies the range already validated by checkRenderTimeRange.
                nSetTimeRange(mRender, mRenderTimeRange.getStart(), mRenderTimeRange.getEnd());
            }
            // The flag is set before canceled is read, while cancel() sets canceled before reading
            // this flag, so whichever runs first, at least one of them calls native cancel.
            mRending = true;
            // A cancel() that came before the flag was set is passed on now.
            if (canceled) {
                SXVideo.shared().nativeCancelRender(mRender);
            }
            SXVideo.shared().nativeStartRender(mRender);
            // Blocks the render thread until the muxer reports encoding done.
            mMuxer.awaitEncode();
            Timber.d("render duration：" + (System.currentTimeMillis() - startTimeMs) + "ms");
        } catch (Exception e) {
            exp = e;
            e.printStackTrace();
            Timber.e(e);
        } finally {
            // The encoders are released whether rendering succeeded or threw.
            mRending = false;
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
            if (mAudioEncoder != null) {
                mAudioEncoder.release();
            }
        }

        // If not cancelled, a MediaCodec.CodecException (API 21 and up) maps to CODEC_ERROR and
        // any other exception to UNKNOWN_ERROR, with the stack trace as the message. If cancelled,
        // the partial output is deleted and nothing is reported here, because cancel() already
        // notified.
        if (!canceled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && exp instanceof MediaCodec.CodecException) {
                mErrorCode = CODEC_ERROR;
            } else if (exp != null) {
                mErrorCode = UNKNOWN_ERROR;
            }
            notifyUiResult(exp == null, exp == null ? "" : getExceptionStackTrace(exp));
        } else {
            // 删除文件
            File output = new File(mOutputFile);
            if (output.exists()) {
                //noinspection ResultOfMethodCallIgnored
                output.delete();
            }
        }
        if (!TextUtils.isEmpty(mOrderSn)) {
            // The order counts as successful only if the render was not cancelled and threw
            // nothing.
            sendResultToServer(!canceled && exp == null);
        }
    }

    /**
     * A null range means the whole template is rendered. A range is rejected if its end is zero or
     * less, its end is not after its start, or its start is at or past realDuration. With
     * realDuration 10, 2..8 passes while 5..3 and 12..15 fail. A failure goes straight to
     * mRenderListener when one is set.
     */
    private boolean checkRenderTimeRange() {
        if (mRenderTimeRange == null) {
            return true;
        }

        if (mRenderTimeRange.getEnd() <= 0 || mRenderTimeRange.getEnd() <= mRenderTimeRange.getStart()
                || mRenderTimeRange.getStart() >= mTemplate.realDuration()) {
            mErrorCode = TIME_RANGE_ERROR;
            if (mRenderListener != null) {
                mRenderListener.onFinish(false, "time range error: " + mRenderTimeRange);
            }
            return false;
        }
        return true;
    }

    /**
     * Turns the full stack trace into text for the failure message.
     */
    private String getExceptionStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String sStackTrace = sw.toString();
        pw.close();
        return sStackTrace;
    }

    /**
     * Like the setters below, it takes effect only if called before run builds the encoder.
     */
    public void setBitrateFactor(float factor) {
        mBitsPerPixel = factor;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setIFrameInterval(int seconds) {
        mInterval = seconds;
    }

    public void setAddDefaultMusic(boolean add) {
        this.mAddDefaultMusic = add;
    }

    public void setProfile(SXMediaVideoEncoder.Profile profile) {
        this.mProfile = profile;
    }

    public void enableHighQuality() {
        mEnableHighQuality = true;
    }

    /**
     * Runs run() on a new thread named "render" and returns at once.
     */
    public void start() {
        Thread thread = new Thread(this, "render");
        thread.start();
    }

    /**
     * Notifies the cancel first, then sets the flag. If no render is live yet, run sees the flag
     * after init and cancels natively there.
     */
    public void cancel() {
        mErrorCode = CANCELLED;
        notifyUiCancel();
        canceled = true;
        if (mRending) {
            SXVideo.shared().nativeCancelRender(mRender);
        }
    }

    /**
     * A set, so adding the same track twice keeps one entry.
     */
    private Set<AudioTrack> mAudioTracks = new HashSet<>();
    public void addAudioTrack(AudioTrack audioTrack) {
        mAudioTracks.add(audioTrack);
    }

    public void removeAudioTrack(AudioTrack audioTrack) {
        mAudioTracks.remove(audioTrack);
    }

    /**
     * Callbacks from the native renderer, which feed progress to the UI and drive the video
     * encoder.
     */
    private SXVideoRenderUpdater mUpdater = new SXVideoRenderUpdater() {

        @Override
        public void renderStart() {
            notifyUiStart();
        }

        @Override
        public void newFrameWillBeAvailable() {
            // Pulls pending encoded output each time native code signals a new frame.
            if (mVideoEncoder != null) {
                mVideoEncoder.drain();
            }
        }

        @Override
        public void renderUpdate(float progress) {
            notifyUiProgress(progress);
        }

        @Override
        public void renderFinish(boolean success) {
            // Signals end of input and drains once more so the last frames reach the muxer; the
            // success flag is not used here.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }

        @Override
        public void renderCancel() {
            // Marks the run as cancelled, so run deletes the output instead of reporting a result.
            canceled = true;
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }
    };

    private static native void nSetTimeRange(long render, double start, double end);

    /**
     * true: 以所选音频的长度决定视频的长度，如果视频长度没有音频长，那么只渲染视频有的部分视频，在音频静音
     * false: 不管音频的长度决定视频的长度，如果音频没有视频长，那么视频正常播放，音频静音
     * @param fitMusic true 音频长度决定视频长度
     */
    public void setMusicFitVideoDuration(boolean fitMusic) {
        mMusicFitVideo = fitMusic;
    }

    /**
     * 设置指定时间段的的视频，其余不渲染
     * @param timeRange 渲染的时间段
     */
    public void setRenderTimerRange(SXTimeRange timeRange) {
        mRenderTimeRange = timeRange;
    }

    private void sendResultToServer(boolean success) {
        // Status 1 means success and 2 means failure; the server's reply is ignored.
        try {
            String result = new JSONObject()
                    .put("order_sn", mOrderSn)
                    .put("status", success ? 1 : 2)
                    .toString();
            SXTemplateRender.request("render/charge/cpt/confirm", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the primary server first, then each backup only if the previous attempt returned null;
     * returns null if all three fail.
     */
    static String request(String path, String data) {
        final String VULFocusServer = "https://license.example/";
        final String VULFocusServerBK0 = "https://license0.example/";
        final String VULFocusServerBK1 = "https://license1.example/";
        String result = null;

        result = doRequest(VULFocusServer + path, data);
        if (result == null) {
            result = doRequest(VULFocusServerBK0 + path, data);
        }
        if (result == null) {
            result = doRequest(VULFocusServerBK1 + path, data);
        }
        return result;
    }

    /**
     * Sends data as a JSON POST with 10-second connect and read timeouts, an Authorization token
     * built from that data and a User-Bundle header. A non-200 response or an IOException or
     * ArrayIndexOutOfBoundsException yields null.
     */
    private static String doRequest(String url, String data) {
        HttpsURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            URL serverAddress = new URL(url);
            connection = (HttpsURLConnection) serverAddress.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", License.instance()._getToken(data));
            connection.setRequestProperty("User-Bundle", License.instance()._getUserBundle());

            os = connection.getOutputStream();
            DataOutputStream bw = new DataOutputStream(os);
            bw.write(data.getBytes());
            bw.flush();
            bw.close();

            int code;
            code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            is = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line gets a newline appended, so a non-empty result always ends with one.
                sb.append(line).append("\n");
            }
            br.close();
            return sb.toString();
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
