/*
 * Wraps one native render template, built from a template folder (optionally with JSON), a camera,
 * a video file, or given camera-template dimensions, and records which kind it is in mType. Two
 * native handles are held: a template config, created in the constructor for folder templates, and
 * a render context, created by commit() or lazily by getRenderContext(). For the other kinds
 * commit also takes the config from the new context. The setters read by commit (source prepare,
 * cache size, draw-text cache dir) only matter if called before it. Filters, watermarks, stickers
 * and keyframe editing then act on the render context. Current and preloaded filters share state
 * that transitToFilter swaps when a transition reaches 1.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.quaveren.SXVideoSDK;
import com.quaveren.common.editable.SXEditable;
import com.quaveren.common.editable.SXInterpolatorType;
import com.quaveren.common.editable.SXReplaceableStream;
import com.quaveren.common.editable.SXStreamData;
import com.quaveren.sxedit.SXCustomSourceProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SXTemplate {

    /**
     * Each value is a distinct power of two, so any set of them fits in one int as separate bits,
     * e.g. NORMAL_TEMPLATE | IMAGE is 1 + 16 = 17.
     */
    public final static int NORMAL_TEMPLATE     = 1;
    public final static int DYNAMIC_TEMPLATE    = 2;
    public final static int FILTER_TEMPLATE     = 4;
    public final static int CUSTOM_TEMPLATE     = 8;
    public final static int IMAGE               = 16;
    public final static int VIDEO_CLIP          = 32;
    public final static int SOURCE_CUT          = 64;
    public final static int STICKER_TEMPLATE    = 128;
    public final static int CAMERA_TEMPLATE     = 256;
    public final static int POWER_TEXT          = 512;
    public final static int MODULE              = 1024;
    public final static int FACE_BEAUTY         = 2048;

    /**
     * Native config handle, zero until set. For CONFIG it comes from the constructor. For the
     * other kinds commit reads it from the new render context.
     */
    private long mTemplateConfig;
    /**
     * Native render context, zero until commit assigns it. Most editing methods below check for
     * zero and return null, false or nothing in that case.
     */
    private long mRenderContext;
    /**
     * Chooses where size and frame rate come from and which branch commit takes.
     */
    private TemplateType mType;
    private SXCamera mCamera;
    private String mVideoPath;
    private int mFrameRate;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    /**
     * Estimated in the video constructor from track duration and frame rate. It stays zero when
     * the track carries no frame rate.
     */
    private long mFrameCount;
    private SXVideo mSXVideo = SXVideo.shared();
    private SXFilter mFilter;
    private String mFilterId;
    private String mDrawTextCacheDir;
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes, handed to native only by the CONFIG branch of commit.
     */
    private long mCacheSize = 300 * 1024 * 1024;
    private String mTemplatePath;
    private TemplateUsage mTemplateUsage;
    /**
     * Null unless a checked call to setReplaceableFilePaths found at least one failing path.
     */
    private String[] unsupportedFiles;
    // templateConfig level properties
    private boolean mEnableSourcePrepare;
    /**
     * Only stored and read back by this class.
     */
    private boolean mKeepAssetAudio = false;

    public enum TemplateUsage {
        kForPreview,
        kForRender
    }

    public enum ConfigType {
        kConfigNone,
        kConfigVE1,
        kConfigVE2,
        kBodymovin,
    }

    enum TemplateType {
        CONFIG,
        CAMERA,
        VIDEO,
        CAMERA_TEMPLATE,
        TEXTURE_TEMPLATE,
    }

    /**
     * Throws IllegalArgumentException when the folder string is empty or the path is missing or
     * not a directory.
     */
    public SXTemplate(String templateFolder, TemplateUsage templateUsage) {
        if(TextUtils.isEmpty(templateFolder)) {
            throw new IllegalArgumentException("template folder is empty!");
        }
        File folder = new File(templateFolder);
        if(!folder.exists() || !folder.isDirectory()) {
            throw new IllegalArgumentException("template folder not found!");
        }
        File configFile = new File(folder,"config.json");
        mTemplatePath = templateFolder;
        mTemplateUsage = templateUsage;
        // Native loading gives no error value here; a failed load is detected by the size check
        // below.
        mTemplateConfig = mSXVideo.nativeInitVideoTemplate(templateFolder);
        mType = TemplateType.CONFIG;
        // mType must already be CONFIG, because mainCompWidth and mainCompHeight switch on it. A
        // zero width or height from the native config ends construction with
        // IllegalStateException.
        if(mainCompWidth() == 0 || mainCompHeight() == 0) {
            throw new IllegalStateException("template init failed!");
        }
    }

    /**
     * Same checks as the folder constructor, but the config is built from the given JSON string.
     */
    public SXTemplate(String templateFolder, String json, ConfigType configType, TemplateUsage templateUsage) {
        if(TextUtils.isEmpty(templateFolder)) {
            throw new IllegalArgumentException("template folder is empty!");
        }
        File folder = new File(templateFolder);
        if(!folder.exists() || !folder.isDirectory()) {
            throw new IllegalArgumentException("template folder not found!");
        }
        mTemplatePath = templateFolder;
        mTemplateUsage = templateUsage;
        // configType is sent as its ordinal (kConfigNone 0, kConfigVE1 1, kConfigVE2 2, kBodymovin
        // 3), so reordering the enum changes what native receives.
        mTemplateConfig = mSXVideo.nativeInitVideoTemplateWithJson(templateFolder,json,configType.ordinal());
        mType = TemplateType.CONFIG;
        if(mainCompWidth() == 0 || mainCompHeight() == 0) {
            throw new IllegalStateException("template init failed!");
        }
    }

    /**
     * No native handle is created here. Size and frame rate are read from the camera on every call
     * until commit.
     */
    public SXTemplate(SXCamera camera) {
        mCamera = camera;
        mTemplateUsage = TemplateUsage.kForPreview;
        mType = TemplateType.CAMERA;
    }

    /**
     * An IOException from setDataSource propagates to the caller. The extractor is released in the
     * finally block either way.
     */
    public SXTemplate(String videoPath) throws IOException {
        mType = TemplateType.VIDEO;
        mVideoPath = videoPath;
        // -1 marks the rotation as unknown so the metadata fallback below runs when the track
        // format has no rotation key.
        mRotation = -1;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(videoPath);
            for (int i = 0, size = mediaExtractor.getTrackCount(); i < size; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // Every video track overwrites the fields, so with several video tracks the last
                // one wins.
                if (mime.startsWith("video/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        mFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    mWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    mHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                        if(mediaFormat.containsKey(MediaFormat.KEY_ROTATION)){
                            mRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                        }
                    }
                    long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    // KEY_DURATION is in microseconds. For example, 10,000,000 µs at 30 fps gives
                    // 10.0 * 30 = 300 frames.
                    mFrameCount = (long)(duration / 1000000.0f * mFrameRate);
                }
            }
        } finally {
            mediaExtractor.release();
        }
        // KEY_ROTATION is only read on API 23 and later. Older devices, or files whose format
        // lacked the key, take the rotation from MediaMetadataRetriever instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mRotation < 0){
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoPath);
                String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A file without a rotation entry is taken as unrotated.
                mRotation = rotation == null ? 0 : Integer.parseInt(rotation);
            } finally {
                metadataRetriever.release();
            }
        }

        // Quarter-turn rotations swap the stored size so it matches the displayed orientation. For
        // example, 1920x1080 with rotation 90 becomes 1080x1920. The frame count is unaffected.
        if(mRotation == 90 || mRotation == 270) {
            int tmp = mWidth;
            mWidth = mHeight;
            mHeight = tmp;
        }
    }

    TemplateType getType() {
        return mType;
    }

    SXCamera getCamera() {
        return mCamera;
    }

    /**
     * Looks in the template folder for music.mp3 first, then music.aac. Returns null for
     * non-CONFIG kinds or when neither file exists.
     */
    String getDefaultAudio() {
        if(mType != TemplateType.CONFIG) {
            return null;
        }

        File audioFile = new File(mTemplatePath, "music.mp3");
        if(!audioFile.exists()) {
            audioFile = new File(mTemplatePath,"music.aac");
        }

        if(audioFile.exists()) {
            return audioFile.getPath();
        }
        return null;
    }

    /**
     * Passes both handles to native. The fields keep their values after this call.
     */
    public void release() {
        SXVideo.releaseTemplate(mTemplateConfig,mRenderContext);
    }

    /**
     * Commits on the first call when no context exists yet. If commit fails, the value native
     * returned is still handed back.
     */
    public long getRenderContext() {
        if(mRenderContext == 0) {
            commit();
        }
        return mRenderContext;
    }

    /**
     * CONFIG asks native on every call. CAMERA_TEMPLATE and TEXTURE_TEMPLATE take the default
     * branch and use the stored mWidth.
     */
    public int mainCompWidth() {
        switch (mType) {
            case VIDEO:
                return mWidth;
            case CAMERA:
                return mCamera.getWidth();
            case CONFIG:
                return mSXVideo.nativeMainCompWidth(mTemplateConfig);
            default:
                return mWidth;
        }
    }

    public int mainCompHeight() {
        switch (mType) {
            case VIDEO:
                return mHeight;
            case CAMERA:
                return mCamera.getHeight();
            case CONFIG:
                return mSXVideo.nativeMainCompHeight(mTemplateConfig);
            default:
                return mHeight;
        }
    }

    public int frameRate() {
        switch (mType) {
            case VIDEO:
                return mFrameRate;
            case CAMERA:
                return mCamera.getFrameRate();
            case CONFIG:
                return mSXVideo.nativeFrameRate(mTemplateConfig);
            default:
                return mFrameRate;
        }
    }

    /**
     * True only for CONFIG, the one kind whose config handle comes from a constructor rather than
     * from a render context.
     */
    boolean shouldDeleteConfig() {
        return mType == TemplateType.CONFIG;
    }

    public int configDuration() {
        return mSXVideo.nativeConfigDuration(mTemplateConfig);
    }

    public int backgroundColor() {
        return mSXVideo.nativeGetBackgroundColor(mTemplateConfig);
    }

    /**
     * Native takes each channel as a float in 0..1, so each 8-bit channel is divided by 255. For
     * example, 0x80 becomes 128 / 255 ≈ 0.502, and alpha 0xFF becomes 1.0.
     */
    public void setBackgroundColor(int color) {
        mSXVideo.nativeSetBackgroundColor(mTemplateConfig,Color.red(color) / 255.0f,Color.green(color) / 255.0f,Color.blue(color) / 255.0f,Color.alpha(color) / 255.0f);
    }

    public void setReplaceableFilePaths(String[] filePaths, boolean adapt) {
        setReplaceableFilePaths(filePaths,adapt,false);
    }

    /**
     * The paths always reach native first. Only when checkUnsupportedFiles is true are null, empty
     * or unsupported paths collected, in input order and with duplicates kept.
     */
    public void setReplaceableFilePaths(String[] filePaths, boolean adapt, boolean checkUnsupportedFiles) {
        mSXVideo.nativeSetReplaceableFilePaths(mTemplateConfig,filePaths, adapt);

        if(!checkUnsupportedFiles) {
            return ;
        }

        ArrayList<String> unsupportedFiles = null;
        for(String path : filePaths) {
            boolean supported = !TextUtils.isEmpty(path) && SXVideo.checkFileSupport(path);
            if(!supported) {
                if(unsupportedFiles == null) {
                    unsupportedFiles = new ArrayList<>();
                }
                unsupportedFiles.add(path);
            }
        }

        // This replaces any earlier list. It becomes null when every path passes, so a later
        // checked call can clear an earlier result.
        this.unsupportedFiles = unsupportedFiles == null ? null : unsupportedFiles.toArray(new String[0]);
    }

    public void setReplaceableFilePaths(String[] filePaths) {
        setReplaceableFilePaths(filePaths,false);
    }

    public void setFileForAsset(String uiKey, String filePath) {
        mSXVideo.nativeSetFileForAsset(mTemplateConfig,uiKey,filePath);
    }

    public String getAssetJsonForUIKey(String uiKey) {
        return mSXVideo.nativeGetAssetJsonForUIKey(mTemplateConfig,uiKey);
    }

    /**
     * Builds the context once. A second call after a context exists only logs and returns true,
     * without re-checking anything.
     */
    public boolean commit() {
        if(mRenderContext != 0) {
            Timber.e("Template already committed");
            return true;
        }
        switch (mType) {
            case VIDEO:
                mRenderContext = SXVideo.createVideoRenderContext(mVideoPath, mWidth, mHeight, mFrameRate, mFrameCount,this);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case CAMERA:
                // Passes Integer.MAX_VALUE (2,147,483,647) in the slot where the video branch
                // passes its frame count.
                mRenderContext = mSXVideo.createCameraRenderContext(mCamera.getWidth(), mCamera.getHeight(), mCamera.getFrameRate(), Integer.MAX_VALUE,mCamera);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case CONFIG:
                // Keeps the config from the constructor and reads mEnableSourcePrepare, mCacheSize
                // and mDrawTextCacheDir at this moment, so their setters only reach native if
                // called earlier. This object is passed along too.
                mRenderContext = mSXVideo.nativeCommitConfig(mTemplateConfig, mEnableSourcePrepare, mCacheSize, this,mDrawTextCacheDir);
                break;
            case CAMERA_TEMPLATE:
                mRenderContext = SXVideo.createCameraTemplateRenderContext(mWidth,mHeight,mFrameRate,mCamera);
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            case TEXTURE_TEMPLATE:
                // No context is created for this kind. The config is read from whatever
                // mRenderContext already holds.
                mTemplateConfig = SXVideo.getConfig(mRenderContext);
                break;
            default:
                break;
        }
        // Returns true when SXVideo.checkRenderContextInvalid returns true for the context and the
        // real duration is non-zero.
        return SXVideo.checkRenderContextInvalid(mRenderContext) && realDuration() != 0;
    }

    /**
     * Reads from the render context, so the result depends on commit having run.
     */
    public int realDuration() {
        return mSXVideo.nativeRealDuration(mRenderContext);
    }

    public long[] getCompsForUIKey(String uiKey) {
        return mSXVideo.nativeGetCompsForUIKey(mRenderContext,uiKey);
    }

    public long segmentThatUsesFile(String filePath) {
        return mSXVideo.nativeSegmentThatUsesFile(mRenderContext,filePath);
    }

    /**
     * Takes a segment comp id, such as one returned by segmentThatUsesFile. No render context is
     * passed.
     */
    public boolean replaceFileForSegment(long segmentCompId, String filePathToReplace, String newFilePath) {
        return mSXVideo.nativeReplaceFileForSegment(segmentCompId,filePathToReplace,newFilePath);
    }


    public long getLayerForUIKey(String uiKey) {
        return mSXVideo.nativeGetLayerForUIKey(mRenderContext,uiKey);
    }

    public boolean isLayerEnabled(long layerId){
        return mSXVideo.nativeIsLayerEnable(layerId);
    }

    public void setLayerEnabled(long layerId, boolean enabled) {
        mSXVideo.nativeSetLayerEnabled(layerId,enabled);
    }

    /**
     * The native int array is read as [width, height].
     */
    public Point getLayerSize(long layerId) {
        int[] size = mSXVideo.nativeGetLayerSize(layerId);
        return new Point(size[0],size[1]);
    }

    public String getLayerAssetJson(long layerId) {
        return mSXVideo.nativeGetLayerAssetJson(layerId);
    }

    public boolean setLayerAVSource(long layerId, String avSource) {
        return mSXVideo.nativeSetLayerAVSource(mRenderContext,layerId,avSource);
    }


    /**
     * The offset is passed as integer x and y and the scale as floats. The returned id is what
     * removeWatermark expects.
     */
    public String addWatermark(String filePath, Point offset, PointF scale,float startTime,float duration) {
        return mSXVideo.nativeAddWatermark(mRenderContext,filePath,offset.x,offset.y,scale.x,scale.y,startTime,duration);
    }

    /**
     * Same placement arguments as the single-file overload, but with several files.
     */
    public String addWatermark(String[] filePaths, Point offset, PointF scale,float startTime,float duration) {
        return mSXVideo.nativeAddWatermark1(mRenderContext,filePaths,offset.x,offset.y,scale.x,scale.y,startTime,duration);
    }

    public void removeWatermark(String watermarkId) {
        mSXVideo.nativeRemoveWatermark(mRenderContext,watermarkId);
    }

    /**
     * Only read by commit for CONFIG templates.
     */
    public void enableSourcePrepare() {
        mEnableSourcePrepare = true;
    }

    /**
     * Multiplies with long literals, so 4096 MB gives 4,294,967,296 bytes without int overflow.
     */
    public void setCacheSize(int megabytes) {
        mCacheSize = megabytes * 1024L * 1024L;
    }

    /**
     * Filled by getFeatureInfo: set to invalid with a message when the SDK check fails, otherwise
     * filled by native from the render context.
     */
    static class FeatureInfo {
        public boolean valid;
        public boolean needReqServer;
        public String info;
    }

    /**
     * Returns early without committing when the SDK instance reports invalid. Otherwise it
     * commits, which does nothing if already committed, before native fills the info.
     */
    FeatureInfo getFeatureInfo() {
        FeatureInfo featureInfo = new FeatureInfo();
        if(!SXVideoSDK.instance().isValid()) {
            featureInfo.valid = false;
            featureInfo.info = "license无效";
            return featureInfo;
        }
        commit();
        SXVideo.getFeaturesUsed(mRenderContext,featureInfo);
        return featureInfo;
    }

    int getFeatureType() {
        return SXVideo.nativeGetFeatureType(mTemplateConfig);
    }

    public SXFilter getCurrentFilter() {
        return mFilter;
    }

    /**
     * The previous filter's native instance is removed by its id before the swap. Passing null
     * clears the current filter and returns null.
     */
    public String setFilter(SXFilter filter) {
        if(mFilter != null) {
            SXVideo.removeFilter(mRenderContext,mFilterId);
        }
        mFilter = filter;
        // Passing null clears the current filter and its id, and adds nothing.
        if(mFilter == null) {
            mFilterId = null;
            return null;
        }
        // The earlier mFilterId value is passed along with the new config. The returned id becomes
        // the current id used by the alpha and transition methods.
        mFilterId = mSXVideo.nativeAddFilter(mRenderContext,filter.mNativeConfig,mFilterId);
        return mFilterId;
    }

    /**
     * Maps filter ids to their SXFilter objects so transitToFilter can restore the object when a
     * preloaded filter becomes current.
     */
    private Map<String,SXFilter> mFilters = new HashMap<>(4);
    private SXCameraTemplate mCameraTemplate;

    /**
     * At most one preloaded filter id per direction. The map is created on the first preload.
     */
    private Map<SXFilter.SXFilterTransitDirection,String> preloadFilters;
    /**
     * An earlier preload in the same direction is removed from native and from both maps before
     * the new one is loaded. Returns the new preload id.
     */
    public String preloadFilter(SXFilter filter, SXFilter.SXFilterTransitDirection direction) {
        if(preloadFilters == null) {
            preloadFilters = new HashMap<>(4);
        } else if(preloadFilters.containsKey(direction)) {
            String filterId = preloadFilters.get(direction);
            SXVideo.removeFilter(mRenderContext,filterId);
            preloadFilters.remove(direction);
            mFilters.remove(filterId);
        }
        String preloadFilterId = SXVideo.preloadFilter(mRenderContext,filter.mNativeConfig);
        preloadFilters.put(direction,preloadFilterId);
        mFilters.put(preloadFilterId,filter);
        return preloadFilterId;
    }

    /**
     * Does nothing unless a filter is preloaded for this direction. Progress is clamped to 0..1,
     * so 1.4 becomes 1.0 and -0.2 becomes 0.
     */
    public void transitToFilter(float progress, SXFilter.SXFilterTransitDirection direction) {
        if(preloadFilters == null || !preloadFilters.containsKey(direction)) {
            return;
        }
        progress = Math.min(Math.max(0,progress),1.0f);
        String filterId = preloadFilters.get(direction);
        int orientation = direction.mOrientation;
        // The direction turns one progress value into separate values for the incoming preloaded
        // filter and the outgoing current filter.
        float preProgress = direction.getProgress(progress);
        float currentProgress = direction.getProgressC(progress);
        SXVideo.transitToFilter(mRenderContext,filterId,preProgress,orientation);
        if(mFilter != null) {
            SXVideo.transitToFilter(mRenderContext,mFilterId,currentProgress,orientation);
        }

        // Any input of 1 or more completes the swap after clamping. The current filter moves to
        // the replace direction and the preloaded filter becomes current.
        if(Float.compare(progress,1.0f) == 0) {
            mFilters.put(mFilterId,mFilter);
            preloadFilters.remove(direction);

            SXFilter.SXFilterTransitDirection replaceDir = direction.getReplaceDir();
            // Anything already preloaded in the replace direction is removed from native and both
            // maps to make room for the outgoing filter.
            if(preloadFilters.containsKey(replaceDir)) {
                String replaceFilterId = preloadFilters.get(replaceDir);
                SXVideo.removeFilter(mRenderContext,replaceFilterId);
                preloadFilters.remove(replaceDir);
                mFilters.remove(replaceFilterId);
            }
            // The outgoing id stays preloaded under the replace direction, and its SXFilter
            // remains in mFilters from the put above, so it can be transited back to.
            preloadFilters.put(replaceDir,mFilterId);
            mFilterId = filterId;
            // The new current object is taken from mFilters and its entry dropped, since mFilter
            // now holds it.
            mFilter = mFilters.get(filterId);
            mFilters.remove(filterId);
        }
    }

    /**
     * Clamps alpha to 0..1, e.g. 2.5 becomes 1.0. Does nothing while no filter id is current.
     */
    public void setFilterAlpha(float alpha) {
        if(!TextUtils.isEmpty(mFilterId)) {
            alpha = Math.min(1.0f,Math.max(0,alpha));
            SXVideo.nSetFilterAlpha(mRenderContext,mFilterId,alpha);
        }
    }

    /**
     * Returns 0 when no filter id is current, without asking native.
     */
    public float getFilterAlpha() {
        if(!TextUtils.isEmpty(mFilterId)) {
            return SXVideo.nGetFilterAlpha(mRenderContext,mFilterId);
        } else {
            return 0;
        }
    }

    public String getVersion() {
        return SXVideo.getConfigVersion(mTemplateConfig);
    }

    /**
     * Returns the native comparison of this config's version with the engine's version.
     */
    public int compareWithCurrentVersion() {
        return SXVideo.compareTemplateVersion(mTemplateConfig);
    }

    public static String getVECurrentVersion() {
        return SXVideo.getVECurrentVersion();
    }

    public void setDynamicSubFiles(String json) {
        SXVideo.setDynamicSubFiles(mRenderContext,json);
    }

    /**
     * json格式:
     * [
     *     {
     *      "drawTextId":"滤镜文字",
     *      "mediaFilePath":"/path/to/Documents/4.jpg",
     *      "text":"AAA\nAAA\nAAA\nAAA",
     *      "width":812,
     *      "height":768,
     *      "alignment":0,
     *      "fontFamily":"HiraginoSansGB-W3"
     *     }
     * ]
     *
     * @param json
     * @param imageBasePath
     */
    public void setDynamicSubTexts(String json, String imageBasePath) {
        // The base path must be a directory that exists or can be created. Otherwise the texts are
        // not set and only a log line is written.
        if(!checkDir(imageBasePath)) {
            return;
        }
        SXVideo.setDynamicSubTexts(mRenderContext,json,imageBasePath);
    }


    /**
     * 设定动态文字资源的缓存路径
     *
     * @param cacheDir
     */
    public void setDrawTextCacheDir(String cacheDir) {
        // The directory is created when missing. The value is only read when commit runs for a
        // CONFIG template.
        if(!checkDir(cacheDir)) {
            return;
        }
        mDrawTextCacheDir = cacheDir;
    }

    /**
     * Acts on the config handle, not the render context, unlike the stream and keyframe methods
     * below.
     */
    public boolean setReplaceableJson(String json, boolean adapt) {
        return SXVideo.nSetReplaceJson(mTemplateConfig,json,adapt);
    }

    public boolean setReplaceableJson(String json) {
        return setReplaceableJson(json,false);
    }

    /**
     * The providers list goes to native together with the JSON.
     */
    public boolean setReplaceableJson(String json, List<SXCustomSourceProvider> providers, boolean adapt) {
        return SXVideo.nSetReplaceJson1(mTemplateConfig,json,adapt,providers);
    }

    public boolean setReplaceableJson(String json, List<SXCustomSourceProvider> providers) {
        return SXVideo.nSetReplaceJson1(mTemplateConfig,json,false,providers);
    }

    String getDrawTextCacheDir() {
        return mDrawTextCacheDir;
    }

    /**
     * Returns true if the path is already a directory or could be created along with its parents.
     * Returns false with a log line if a non-directory exists there or mkdirs fails.
     */
    private boolean checkDir(String path) {
        File file = new File(path);
        if(file.exists()) {
            if(!file.isDirectory()) {
                Timber.e(path + " is not directory");
                return false;
            }
        } else {
            if(!file.mkdirs()) {
                Timber.e(path + " create failed");
                return false;
            }
        }
        return true;
    }

    public String[] getUnsupportedFiles() {
        return unsupportedFiles;
    }

    public static SXTemplate createCameraTemplate(int width, int height, int frameRate, SXCamera camera) {
        return new SXTemplate(width,height,frameRate,camera);
    }

    /**
     * No native handle exists until commit, which builds a camera-template context from these
     * values.
     */
    private SXTemplate(int width, int height, int frameRate, SXCamera camera) {
        mType = TemplateType.CAMERA_TEMPLATE;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mCamera = camera;
    }

    /**
     * Throws before commit. Only CAMERA_TEMPLATE and TEXTURE_TEMPLATE push the config to native,
     * with null sent as 0. A non-null template gets the render context whatever the kind.
     */
    public void setCameraTemplate(SXCameraTemplate cameraTemplate) {
        if(mRenderContext == 0) {
            throw new IllegalStateException("setCameraTemplate must be called after commit");
        }
        mCameraTemplate = cameraTemplate;
        if(mType == TemplateType.CAMERA_TEMPLATE || mType == TemplateType.TEXTURE_TEMPLATE) {
            SXVideo.setCameraTemplate(mRenderContext, cameraTemplate == null ? 0 : cameraTemplate.config());
        }
        if(cameraTemplate != null) {
            cameraTemplate.setRenderContext(mRenderContext);
        }
    }

    private SXStickerManager mStickerManager;
    public static void setFontFiles(String[] filePaths) {
        SXVideo.setFontFiles(filePaths);
    }

    public static void setFontFolder(String folder) {
        SXVideo.setFontFolder(folder);
    }

    public static void setDefaultFont(String postscriptName) {
        SXVideo.setDefaultFont(postscriptName);
    }

    /**
     * The manager is cached after the first success. Before commit, or when native returns 0, the
     * result is null and later calls try again.
     */
    public SXStickerManager getStickerManager() {
        if(mStickerManager != null) {
            return mStickerManager;
        }
        if(mRenderContext != 0) {
            long nativeStickerManager = SXVideo.nGetNativeStickerManager(mRenderContext,this);
            if(nativeStickerManager != 0) {
                mStickerManager = new SXStickerManager(nativeStickerManager);
                return mStickerManager;
            }
        }
        return null;
    }

    /**
     * Values are percentages, e.g. Ratio50 sends 50 to native.
     */
    public enum SXResolutionRatio {
        Ratio20(20),
        Ratio30(30),
        Ratio40(40),
        Ratio50(50),
        Ratio60(60),
        Ratio70(70),
        Ratio80(80),
        Ratio90(90),
        Ratio100(100),
        Ratio150(150),
        Ratio200(200),
        ;

        private int ratio;
        SXResolutionRatio(int ratio) {
            this.ratio = ratio;
        }

        public int getRatio() {
            return ratio;
        }
    }
    /**
     * Ignored while the config handle is zero, e.g. for a VIDEO or CAMERA template before commit.
     */
    public void setResolutionRatio(SXResolutionRatio ratio) {
        if(mTemplateConfig != 0) {
            SXVideo.nSetResolutionRatio(mTemplateConfig,ratio.ratio);
        }
    }

    /**
     * Same as the enum overload, but takes any float ratio through this class's own native method.
     */
    public void setResolutionRatio(float ratio) {
        if(mTemplateConfig != 0) {
            nSetResolutionRatioF(mTemplateConfig,ratio);
        }
    }

    /**
     * Falls back to the main comp width while no config handle exists.
     */
    public int getOutputWidth() {
        if(mTemplateConfig != 0) {
            return SXVideo.nGetOutputWidth(mTemplateConfig);
        } else {
            return mainCompWidth();
        }
    }

    public int getOutputHeight() {
        if(mTemplateConfig != 0) {
            return SXVideo.nGetOutputHeight(mTemplateConfig);
        } else {
            return mainCompHeight();
        }
    }

    private native static void nSetResolutionRatioF(long nativeConfig, float ratio);


    private SXTextRender mSXTextRender;
    public void setTextRender(SXTextRender render) {
        mSXTextRender = render;
    }

    /**
     * Returns the path from the registered renderer. Gives null when no renderer is set or the
     * path is null or empty.
     */
    @SuppressWarnings("unused")
    String drawText(String json) {
        if(mSXTextRender != null) {
            String path = mSXTextRender.drawReplaceTextWithJson(json);
            if(!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return null;
    }

    public interface SXTextRender {
        String drawReplaceTextWithJson(String json);
    }

    public void setKeepAssetAudio(boolean keep) {
        this.mKeepAssetAudio = keep;
    }

    public boolean isKeepAssetAudio() {
        return this.mKeepAssetAudio;
    }


    /**
     * Always returns a list, empty when the config handle is zero. Native fills it in place.
     */
    public List<SXEditable> getEditableProperties() {
        List<SXEditable> array = new ArrayList<>();
        if (mTemplateConfig != 0) {
            nGetEditableProperties(mTemplateConfig, array);
        }
        return array;
    }

    /**
     * Returns null before commit but a list, possibly empty, afterwards, so callers can tell the
     * two apart.
     */
    public List<SXReplaceableStream> getReplaceStreams() {
        if (mRenderContext == 0) {
            return null;
        }
        List<SXReplaceableStream> array = new ArrayList<>();
        nGetReplaceStreams(mRenderContext, array);
        return array;
    }

    /**
     * Null when there is no context or the key is empty. Otherwise native appends the stream key
     * paths.
     */
    public List<String> getStreamsOfLayer(String uiKey) {
        if (mRenderContext == 0 || TextUtils.isEmpty(uiKey)) {
            return null;
        }
        List<String> array = new ArrayList<>();
        nGetStreamsOfLayer(mRenderContext, uiKey, array);
        return array;
    }

    public SXStreamData<?> getStreamData(String streamKeyPath) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath)) {
            return null;
        }
        return nGetStreamData(mRenderContext, streamKeyPath);
    }

    /**
     * The stream editors below share one guard: with a zero context, an empty key path or a null
     * value they return false without calling native.
     */
    public boolean setStreamDefaultValue(String streamKeyPath, Object value) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath) || value == null) {
            return false;
        }
        return nSetStreamDefaultValue(mRenderContext, streamKeyPath, value);
    }

    public boolean setKeyframeDifference(String streamKeyPath, Object valueDifference) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath) || valueDifference == null) {
            return false;
        }
        return nSetKeyframeDifference(mRenderContext, streamKeyPath, valueDifference);
    }

    public boolean addKeyframe(String streamKeyPath, long timeMs, Object value, SXInterpolatorType interpolatorType) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath) || value == null) {
            return false;
        }
        // A null interpolator defaults to LINEAR. It is sent as its ordinal, so the enum's order
        // matters.
        if (interpolatorType == null) {
            interpolatorType = SXInterpolatorType.LINEAR;
        }
        return nAddKeyFrame(mRenderContext, streamKeyPath, timeMs, value, interpolatorType.ordinal());
    }


    /**
     * Sends the two control points as four floats. A null point returns false like the other
     * guards.
     */
    public boolean addKeyframe(String streamKeyPath, long timeMs, Object value, PointF inPoint, PointF outPoint) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath) || value == null || inPoint == null || outPoint == null) {
            return false;
        }
        return nAddKeyFrame1(mRenderContext, streamKeyPath, timeMs, value, inPoint.x, inPoint.y, outPoint.x, outPoint.y);
    }

    public boolean setKeyframe(String streamKeyPath, long timeMs, Object value) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath) || value == null) {
            return false;
        }
        return nSetKeyframe(mRenderContext, streamKeyPath, timeMs, value);
    }

    /**
     * Always returns a new map, empty when the guard fails. Native fills it in place.
     */
    public Map<String, ?> getKeyframeInterpolateRatio(String streamKeyPath, long timeMs) {
        Map<String, ?> keyframeInterpolateRatio = new HashMap<>();
        if(mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath)) {
            return keyframeInterpolateRatio;
        }
        nGetKeyframeInterpolateRatio(mRenderContext, streamKeyPath, timeMs, keyframeInterpolateRatio);
        return keyframeInterpolateRatio;
    }
    /**
     * Returns false without calling native when there is no context or the key path is empty.
     */
    public boolean removeKeyframe(String streamKeyPath, long timeMs) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath)) {
            return false;
        }
        return nRemoveKeyframe(mRenderContext, streamKeyPath, timeMs);
    }

    /**
     * Does nothing without a context or with an empty key path.
     */
    public void clearKeyframes(String streamKeyPath) {
        if (mRenderContext == 0 || TextUtils.isEmpty(streamKeyPath)) {
            return;
        }
        nClearKeyframes(mRenderContext, streamKeyPath);
    }


    /**
     * The list and map parameters are filled by native in place rather than returned.
     */
    private native static void nGetEditableProperties(long templateConfig, List<SXEditable> propertiesArray);
    private static native void nGetReplaceStreams(long renderContext, List<SXReplaceableStream> streams);
    private native static void nGetStreamsOfLayer(long renderContext, String uiKey, List<String> streamKeyPaths);
    private native static SXStreamData<?> nGetStreamData(long renderContext, String streamKeyPath);
    private native static boolean nSetStreamDefaultValue(long renderContext, String streamKeyPath, Object value);
    private native static boolean nSetKeyframeDifference(long renderContext, String streamKeyPath, Object value);
    private native static boolean nAddKeyFrame(long renderContext, String streamKeyPath, long timeMs, Object value, int interpolatorType);
    private native static boolean nAddKeyFrame1(long renderContext, String streamKeyPath, long timeMs, Object value, float inX, float inY, float outX, float outY);
    private static native boolean nSetKeyframe(long renderContext, String streamKeyPath, long timeMs, Object value);
    private static native void nGetKeyframeInterpolateRatio(long renderContext, String streamKeyPath, long timeMs, Map<String, ?> keyframeInterpolateRatio);
    private native static boolean nRemoveKeyframe(long renderContext, String streamKeyPath, long timeMs);
    private native static void nClearKeyframes(long renderContext, String streamKeyPath);

}
