/*
 * Reads a template configuration JSON through a native handle and exposes its metadata and asset
 * lists. Each constructor creates the handle from the JSON, optionally with a file count or a
 * related JSON, and throws if the JSON is empty or the native side returns 0. Scalar getters query
 * native code on every call. The three list getters ask native code to fill a new list once, per
 * file index for related assets, and then return that same cached list. release deletes the handle
 * and sets it to 0, and finalize also calls it.
 */
package com.quaveren.sxvideoengine;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SXConfigUtils {
    /**
     * 普通模板
     */
    private static final int SX_TEMPLATE_TYPE_NORMAL = 1 << 0;
    /**
     * 动态模板
     */
    private static final int SX_TEMPLATE_TYPE_DYNAMIC = 1 << 1;
    /**
     * 滤镜模板
     */
    private static final int SX_TEMPLATE_TYPE_FILTER = 1 << 2;
    /**
     * 贴纸
     */
    private static final int SX_TEMPLATE_TYPE_STICKER = 1 << 7;
    /**
     * 相机
     */
    private static final int SX_TEMPLATE_TYPE_CAMERA = 1 << 8;
    /**
     * 模板可渲染文字
     */
    private static final int SX_TEMPLATE_TYPE_POWER_TEXT = 1 << 9;

    static {
        // Loads the native library on class initialization, before any handle can be created.
        System.loadLibrary("SXVideoSDK");
    }

    /**
     * Native handle created by a constructor; 0 only after release.
     */
    private long nativeHandle;
    /**
     * Cache of related assets keyed by file index, filled lazily by getRelatedAssetForFile.
     */
    private Map<Integer, List<SXTemplateAsset>> mAssetMap = new HashMap<>();
    private List<SXTemplateAssetTimeRange> mTimeRanges;
    private ArrayList<SXTemplateAsset> assets;

    public SXConfigUtils(String json) {
        this(json, 0);
    }

    public SXConfigUtils(String json, int fileCount) {
        // Rejects an empty JSON or a negative file count before touching native code; the
        // one-argument constructor passes a count of 0.
        if (TextUtils.isEmpty(json) || fileCount < 0)
            throw new IllegalArgumentException("json: '" + json + "', fileCount: " + fileCount);
        nativeHandle = nCreateHandle(json, fileCount);
        if (nativeHandle == 0) {
            throw new IllegalStateException("Create ConfigUtils failed!");
        }
    }

    public SXConfigUtils(String json, String relatedJson) {
        this(json, relatedJson, false);
    }

    public SXConfigUtils(String json, String relatedJson, boolean replaceAll) {
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("json is empty");
        }
        // A null related JSON is sent to native code as an empty string.
        if (relatedJson == null) {
            relatedJson = "";
        }
        nativeHandle = nCreateHandle1(json, relatedJson, replaceAll);
        if (nativeHandle == 0) {
            throw new IllegalStateException("Create ConfigUtils failed!");
        }
    }

    /**
     * 模板持续时间
     */
    public float getDuration() {
        // Scalar getters pass the handle to native code each time without checking it, so after
        // release they send 0.
        return nGetDuration(nativeHandle);
    }

    /**
     * 配置文件是否有效
     */
    public boolean isValid() {
        return nIsValid(nativeHandle);
    }

    /**
     * 配置文件的帧率
     */
    public float getFps() {
        return nGetFps(nativeHandle);
    }


    /**
     * 配置文件的宽度
     */
    public int getWidth() {
        return nGetWidth(nativeHandle);
    }

    /**
     * 配置文件的高度
     */
    public int getHeight() {
        return nGetHeight(nativeHandle);
    }

    /**
     * 模板的类型
     */
    public int getTemplateType() {
        return nGetTemplateType(nativeHandle);
    }

    /**
     * 模板中存储的版本
     */
    public String getVersion() {
        return nGetVersion(nativeHandle);
    }

    /**
     * 模板中存储的UI版本
     */
    public String getUIVersion() {
        return nGetUIVersion(nativeHandle);
    }

    /**
     * 配置文件中的描述信息
     */
    public String getDescription() {
        return nGetDescription(nativeHandle);
    }

    /**
     * UUID
     */
    public String getUUID() {
        return nGetUUID(nativeHandle);
    }

    /**
     * 获得和文件相关的信息
     *
     * @param fileIndex 文件的index
     */
    public List<SXTemplateAsset> getRelatedAssetForFile(int fileIndex) {
        // The cached list is returned by reference, so changes a caller makes to it are seen by
        // later calls with the same index.
        List<SXTemplateAsset> list = mAssetMap.get(fileIndex);
        if (list == null) {
            list = new ArrayList<>();
            // Native code appends entries into the supplied list rather than returning a new one.
            nGetRelatedAssetForFile(nativeHandle, fileIndex, list);
            mAssetMap.put(fileIndex, list);
        }
        return list;
    }

    /**
     * 获得可替换文件的入出点时间
     */
    public List<SXTemplateAssetTimeRange> getReplaceableAssetTimeRange() {
        // Filled on the first call only; later calls return the same list even if the handle has
        // since been released.
        if (mTimeRanges == null) {
            mTimeRanges = new ArrayList<>();
            nGetReplaceableAssetTimeRange(nativeHandle, mTimeRanges);
        }
        return mTimeRanges;
    }

    /**
     * 获得可替换的asset的信息
     *
     * @return 可替换的Asset
     */
    public List<SXTemplateAsset> getReplaceableAssets() {
        if (assets == null) {
            assets = new ArrayList<>();
            nGetReplaceableAsset(nativeHandle, assets);
        }
        return assets;
    }

    /**
     * 根据UI的Key获得对应的Asset
     *
     * @param key UI上的key
     * @return 和这个key对应的asset
     */
    public SXTemplateAsset getAssetByUIKey(String key) {
        // Returns null for a null or empty key without calling native code.
        if (!TextUtils.isEmpty(key))
            return nGetAssetByUiKey(nativeHandle, key);
        return null;
    }

    /**
     * 释放内存
     */
    public void release() {
        // The unsynchronized check skips the lock when already released; the second check under
        // the lock ensures only one thread deletes the handle when two call release together.
        if (nativeHandle != 0) synchronized (this) {
            if (nativeHandle != 0) {
                nDeleteHandle(nativeHandle);
                nativeHandle = 0;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    private static native long nCreateHandle(String json, int fileCount);

    private static native long nCreateHandle1(String json, String relatedJson, boolean replaceAll);

    private static native float nGetDuration(long handle);

    private static native boolean nIsValid(long handle);

    private static native float nGetFps(long handle);

    private static native int nGetWidth(long handle);

    private static native int nGetHeight(long handle);

    private static native int nGetTemplateType(long handle);

    private static native String nGetVersion(long handle);

    private static native String nGetUIVersion(long handle);

    private static native String nGetDescription(long handle);

    private static native String nGetUUID(long handle);

    private static native void nDeleteHandle(long handle);

    /**
     * Native fills the passed list; the Java wrappers create and cache that list.
     */
    private static native void nGetRelatedAssetForFile(long handle, int index, List<SXTemplateAsset> assets);

    private static native void nGetReplaceableAssetTimeRange(long handle, List<SXTemplateAssetTimeRange> ranges);

    private static native void nGetReplaceableAsset(long native_handle, ArrayList<SXTemplateAsset> assets);

    private static native SXTemplateAsset nGetAssetByUiKey(long native_handle, String key);
}
