/*
 * Wraps a native sticker manager handle and passes sticker add, remove, transform and
 * source-replacement calls to native functions keyed by that handle and a sticker ID. After
 * changes it asks the attached SXTemplatePlayer to redraw its current frame, so setPlayer must be
 * called for edits to show immediately. It also keeps its own map of added sticker IDs to paths.
 * getStickerInfo combines that map with native transform and source queries into a StickerInfo
 * snapshot, which addWithStickerInfo can replay.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SXStickerManager {
    private static final String TAG = "SXStickerManager";
    /**
     * Native handle passed as the first argument to every native call; set once in the
     * constructor.
     */
    private long mNativeManager;
    private SXTemplatePlayer mPlayer;
    /**
     * Scratch matrix and 9-value array shared by all the transform methods; each call resets the
     * matrix first, so nothing carries over between calls.
     */
    private Matrix mMatrix = new Matrix();
    private float[] value = new float[9];
    /**
     * Sticker IDs to source paths in insertion order, changed only after a native add or remove
     * reports success; getStickerInfo walks this map.
     */
    private LinkedHashMap<String, String> mStickers = new LinkedHashMap<>();

    /**
     * Sticker or source-layer transform; its fields are passed to the native setters in the order
     * px, py, scaleX, scaleY, rotation.
     */
    static class Transform{
        float px;
        float py;
        float scaleX;
        float scaleY;
        float rotation;
    }

    SXStickerManager(long nativeManager) {
        this.mNativeManager = nativeManager;
    }

    public void setPlayer(SXTemplatePlayer player) {
        this.mPlayer = player;
    }

    /**
     * 添加一个贴纸
     */
    public String addSticker(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // An empty or null ID from native means the add failed; nothing is recorded and that ID is
        // returned unchanged.
        String stickerId = SXVideo.nAddSticker(mNativeManager, path);
        if (!TextUtils.isEmpty(stickerId)) {
            update();
            mStickers.put(stickerId, path);
        }
        return stickerId;
    }

    /**
     * 删除一个贴纸
     */
    public boolean removeSticker(String stickerId) {
        if (TextUtils.isEmpty(stickerId)) {
            return false;
        }
        // The local entry is removed only when native removal succeeds, keeping mStickers in step
        // with the native side.
        boolean ret = SXVideo.nRemoveSticker(mNativeManager, stickerId);
        if (ret) {
            update();
            mStickers.remove(stickerId);
        }

        return ret;
    }

    /**
     * 暂停某ID的状态更新
     */
    public void pause(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            nPause(mNativeManager, stickerId);
        }
    }

    /**
     * 恢复某ID的状态更新
     */
    public void resume(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            nResume(mNativeManager, stickerId);
        }
    }

    /**
     * 某ID的状态更新是否暂停
     */
    public boolean paused(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            return nPaused(mNativeManager, stickerId);
        }
        return false;
    }

    /**
     * 返回给定的ID对应的模板贴纸的包围框
     *
     * @param stickerId 贴纸ID
     * @return 包围框, stickerId为空时返回null
     */
    public float[] getStickerBoundingBox(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            return SXVideo.nGetStickerBoundingBox(mNativeManager, stickerId);
        }
        return null;
    }


    /**
     * 替换贴纸内需要替换的资源
     * @param stickerId 贴纸ID
     * @param index 该贴纸内可替换资源索引
     * @param src 需要替换的资源(媒体文件)
     * @return 是否成功
     */
    public boolean replaceSource(String stickerId, int index, String src) {
        return replaceSource(stickerId, index, src, true);
    }

    // 内部根据源数据的宽高和模板资源的比例来适配
    public boolean replaceSourceAdapt(String stickerId, int index, String src) {
        if (TextUtils.isEmpty(stickerId) || TextUtils.isEmpty(src)) {
            return false;
        }
        // Same native call as replaceSource, but with the last flag set to true; it also rejects
        // an empty src, while replaceSource only rejects a null ID.
        boolean ret = SXVideo.nReplaceStickerSource(mNativeManager, stickerId, src, index, true, true);
        if (ret) {
            update();
        }
        return ret;
    }

    /**
     * 替换贴纸内的可替换资源
     *
     * @param stickerId 贴纸ID
     * @param index     贴纸内可替换资源索引
     * @param src       需要替换的资源
     * @param isMedia   src是否为媒体文件(图片或者视频)
     * @return 是否成功
     */
    public boolean replaceSource(String stickerId, int index, String src, boolean isMedia) {
        if (stickerId == null) {
            return false;
        }
        boolean ret = SXVideo.nReplaceStickerSource(mNativeManager, stickerId, src, index, isMedia, false);
        if (ret) {
            update();
        }
        return ret;
    }

    /**
     * 替换贴纸内的可替换资源
     *
     * @param stickerId 贴纸ID
     * @param index     贴纸内可替换资源索引
     * @param json      需要更新的参数
     */
    public void setReplaceJson(String stickerId, int index, String json) {
        if (TextUtils.isEmpty(stickerId) || TextUtils.isEmpty(json) || index < 0) {
            Log.e(TAG, "setReplaceJson: 非法参数");
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = new JSONArray();
            JSONObject emptyObject = new JSONObject();
            // Pads the array with empty objects so the given object lands at position index: index
            // 2 with {"a":1} sends [{},{},{"a":1}]. Malformed json throws JSONException, which is
            // printed, and nothing is sent.
            for (int i = 0; i < index; i++) {
                jsonArray.put(emptyObject);
            }
            jsonArray.put(object);
            setReplaceJson(stickerId, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换贴纸内的可替换资源
     *
     * @param stickerId 贴纸ID
     * @param json      需要更新的参数
     */
    public void setReplaceJson(String stickerId, String json) {
        if (TextUtils.isEmpty(stickerId) || TextUtils.isEmpty(json)) {
            Log.e(TAG, "setReplaceJson: 非法参数");
            return;
        }
        // The native result is not checked; update runs regardless.
        SXVideo.nReplaceStickerSourceWithJson(mNativeManager, stickerId, json);
        update();
    }

    /**
     * 通过指定一个点来获取被点中的贴纸ID
     *
     * @param x 点x值
     * @param y 点y值
     * @return 不为null表示找到, null表示没找到
     */
    public String getStickerAtPoint(float x, float y) {
        // No ID or handle check here; the coordinates go to native unchanged.
        return SXVideo.nGetStickerAtPoint(mNativeManager, x, y);
    }

    public void stickerTranslate(String stickerId, float dx, float dy) {
        if (stickerId != null) {
            // Reset then post-translate yields a pure translation; the 3x3 matrix values are sent
            // in row-major order as the sticker matrix.
            mMatrix.reset();
            mMatrix.postTranslate(dx, dy);
            mMatrix.getValues(value);
            SXVideo.nSetStickerMatrix(mNativeManager, stickerId, value);
            update();
        }
    }

    public void stickerScale(String stickerId, float sx, float sy, float px, float py) {
        if (stickerId != null) {
            mMatrix.reset();
            // Scales about the pivot (px, py): with sx = sy = 2 and pivot (100, 50), (100, 50)
            // stays put and (110, 50) moves to (120, 50).
            mMatrix.postScale(sx, sy, px, py);
            mMatrix.getValues(value);
            SXVideo.nSetStickerMatrix(mNativeManager, stickerId, value);
            update();
        }
    }

    public void stickerRotate(String stickId, float degree, float px, float py) {
        if (stickId != null) {
            mMatrix.reset();
            // Rotation is in degrees about the pivot (px, py).
            mMatrix.postRotate(degree, px, py);
            mMatrix.getValues(value);
            SXVideo.nSetStickerMatrix(mNativeManager, stickId, value);
            update();
        }
    }

    public void sourceTranslate(String stickerId, int index, float dx, float dy) {
        if (stickerId != null) {
            mMatrix.reset();
            // The source-layer methods build transforms about the origin. Translation goes through
            // nSetStickerLayerTranslate, while scale and rotate go through nSetStickerLayerMatrix.
            mMatrix.setTranslate(dx, dy);
            mMatrix.getValues(value);
            SXVideo.nSetStickerLayerTranslate(mNativeManager, index, stickerId, value);
            update();
        }
    }

    public void sourceScale(String stickerId, int index, float sx, float sy) {
        if (stickerId != null) {

            mMatrix.reset();
            mMatrix.setScale(sx, sy);
            mMatrix.getValues(value);
            SXVideo.nSetStickerLayerMatrix(mNativeManager, index, stickerId, value);
            update();
        }
    }

    public void sourceRotate(String stickId, int index, float degree) {
        if (stickId != null) {

            mMatrix.reset();
            mMatrix.setRotate(degree);
            mMatrix.getValues(value);
            SXVideo.nSetStickerLayerMatrix(mNativeManager, index, stickId, value);
            update();
        }
    }

    public float[] getStickerPosition(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            // Each getter falls back to a neutral value for an empty ID: position (0, 0), scale
            // (1, 1), rotation 0.
            return nGetStickerPosition(mNativeManager, stickerId);
        }
        return new float[]{0.0f, 0.0f};
    }

    public float[] getStickerScale(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            return nGetStickerScale(mNativeManager, stickerId);
        }
        return new float[]{1.0f, 1.0f};
    }

    public float getStickerRotation(String stickerId) {
        if (!TextUtils.isEmpty(stickerId)) {
            return nGetStickerRotation(mNativeManager, stickerId);
        }
        return 0.0f;
    }

    public void setStickerPosition(String stickerId, float px, float py) {
        if (!TextUtils.isEmpty(stickerId)) {
            nSetStickerPosition(mNativeManager, stickerId, px, py);
            update();
        }
    }

    public void setStickerRotation(String stickerId, float angle) {
        if (!TextUtils.isEmpty(stickerId)) {
            nSetStickerRotation(mNativeManager, stickerId, angle);
            update();
        }
    }

    public void setStickerScale(String stickerId, float sx, float sy) {
        // Unlike the other setters, this one also skips the call when the native handle is 0.
        if (TextUtils.isEmpty(stickerId) || mNativeManager == 0) {
            return;
        }

        nSetStickerScale(mNativeManager, stickerId, sx, sy);
        update();
    }

    /**
     * Redraws the player's current frame so an edit becomes visible; it does nothing until
     * setPlayer has been called.
     */
    private void update() {
        if (mPlayer != null) {
            mPlayer.updateCurrentFrame();
        }
    }


    public StickerInfo getStickerInfo() {
        // Sticker order in the snapshot follows the insertion order of mStickers.
        StickerInfo stickerInfo = new StickerInfo();
        for (Map.Entry<String, String> entry : mStickers.entrySet()) {
            stickerInfo.addSticker(entry.getKey(), entry.getValue());
        }
        for (String id : stickerInfo.stickers.keySet()) {
            StickerInfo.StickerData data = stickerInfo.stickers.get(id);
            // 遍历数据 存入每一个Map
            data.stickerTransform = SXVideo.nGetStickerTransform(mNativeManager, id);
            int count = SXVideo.nGetStickerReplaceableSourceCount(mNativeManager, id);
            // Walks indices 0 to count-1 and skips null paths, so keys can have gaps: with count 3
            // and a null path at index 1, only keys 0 and 2 are stored.
            for (int index = 0; index < count; index++) {
                StickerInfo.SourceData sourceData = new StickerInfo.SourceData();
                sourceData.path = SXVideo.nGetStickerSourcePath(mNativeManager, id, index);
                // 如果原始模板没有替换可替换的资源, 存起来的时候跳过
                if (sourceData.path == null) {
                    continue;
                }
                sourceData.transform = SXVideo.nGetSourceLayerTransform(mNativeManager, id, index);
                data.sourceData.put(index, sourceData);
            }
        }
        return stickerInfo;
    }

    public void addWithStickerInfo(StickerInfo info) {
        if (info == null) {
            return;
        }
        for (String key : info.stickers.keySet()) {
            StickerInfo.StickerData stickerData = info.stickers.get(key);
            // addSticker assigns a new ID, so restored stickers get fresh IDs rather than the keys
            // stored in info; if the add fails, that sticker and its sources are skipped.
            String stickerId = addSticker(stickerData.path);
            if (!TextUtils.isEmpty(stickerId)) {
                // 恢复贴纸的变换
                Transform t = stickerData.stickerTransform;
                SXVideo.nSetStickerTransform(mNativeManager, stickerId, t.px, t.py, t.scaleX, t.scaleY, t.rotation);
                // 设置每一个sourceData
                for (Integer index : stickerData.sourceData.keySet()) {
                    StickerInfo.SourceData sourceData = stickerData.sourceData.get(index);
                    Transform trans = sourceData.transform;
                    // isMedia is true only when the saved source has a transform, and that layer
                    // transform is applied after the replacement call.
                    replaceSource(stickerId, index, sourceData.path, trans != null);
                    if (trans != null) {
                        SXVideo.nSetStickerLayerTransform(mNativeManager, stickerId, index, trans.px, trans.py, trans.scaleX, trans.scaleY, trans.rotation);
                    }
                }
            }
        }
    }

    private native static float[] nGetStickerPosition(long nativeManager, String stickerId);

    private native static float[] nGetStickerScale(long nativeManager, String stickerId);

    private native static float nGetStickerRotation(long nativeManager, String stickerId);

    private native static void nSetStickerPosition(long nativeManager, String stickerId, float px, float py);

    private native static void nSetStickerRotation(long nativeManager, String stickerId, float angle);

    private native static void nSetStickerScale(long nativeManager, String stickerId, float sx, float sy);

    private native static void nGetStickerTransform(long nativeManager, String stickerId, float[] transform);

    private static native void nPause(long nativeManager, String stickerId);

    private static native void nResume(long nativeManager, String stickerId);

    private static native boolean nPaused(long nativeManager, String stickerId);

    /**
     * Snapshot produced by getStickerInfo; its keys are the sticker IDs at capture time.
     */
    public static class StickerInfo {
        public Map<String, StickerData> stickers = new LinkedHashMap<>();

        void addSticker(String key, String path) {
            // A duplicate key is ignored, and the first path recorded for it is kept.
            if (!stickers.containsKey(key)) {
                StickerData stickerData = new StickerData();
                stickerData.path = path;
                stickers.put(key, stickerData);
            }
        }

        void removeSticker(String key) {
            stickers.remove(key);
        }

        public static class StickerData {
            public Transform stickerTransform;
            public String path;
            public Map<Integer, SourceData> sourceData = new HashMap<>();
        }

        static class SourceData {
            public String path;
            public Transform transform;
        }
    }
}
