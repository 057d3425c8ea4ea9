/*
 * Gives Java access to a template track's config, replacement data, layer timing and animatable
 * streams by delegating to native functions. Track-level calls identify the track by the native
 * manager handle, the owner type value and the track id. Stream and keyframe calls first resolve a
 * raw native track pointer through getNativeTrackPointer on every call, and return a default when
 * it is 0. String arguments are checked with TextUtils.isEmpty before native code is reached.
 * Lists and maps are created here and filled in place by native code.
 */
package com.quaveren.sxedit;

import android.graphics.PointF;

import com.quaveren.common.editable.SXEditable;
import com.quaveren.common.editable.SXInterpolatorType;
import com.quaveren.common.editable.SXReplaceableStream;
import com.quaveren.common.editable.SXStreamData;
import com.quaveren.sxedit.config.SXConfigUtils;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SXTemplateTrack extends SXRenderTrack {
    SXTemplateTrack(long nativeTrack, long nativeManager, SXTrackOwnerType type) {
        super(nativeTrack, nativeManager, type);
        // Runs after the base constructor, so the template type value is the one that stays stored
        // for this track.
        mTrackType = SX_TRACK_TYPE_TEMPLATE;
    }

    /***
     * get SXConfigUtils to modify the config of template
     * @return config's utils
     */
    public SXConfigUtils getConfigUtils() {
        if (mNativeManager != 0) {
            // Returns null both when the manager handle is 0 and when native code returns no
            // config handle. Otherwise each call wraps the returned handle in a new SXConfigUtils.
            long nconfig = nGetConfigUtils(mNativeManager, mOwnType.value, mTrackID);
            if (nconfig != 0) {
                return new SXConfigUtils(nconfig);
            }
        }
        return null;
    }

    /**
     * set the replace json to template
     * @param json json string to replace 
     */
    public void setReplaceJson(String json) {
        // An empty json string is dropped without reaching native code, so this method cannot be
        // used to send an empty replacement.
        if (!TextUtils.isEmpty(json)) {
            nSetTemplateReplaceJson(mNativeManager, mOwnType.value, mTrackID, json);
        }
    }

    public void setReplaceJson(String json, List<SXCustomSourceProvider> customSourceProviders) {
        if (!TextUtils.isEmpty(json)) {
            // Same guard as the one-argument form; the provider list is passed to native code as
            // given, with no checks here.
            nSetTemplateReplaceJson1(mNativeManager, mOwnType.value, mTrackID, json, customSourceProviders);
        }
    }

    /**
     * get layer's duration by ui key
     * @param uiKey
     * @return
     */
    public double getLayerDurationByUIKey(String uiKey) {
        if (!TextUtils.isEmpty(uiKey)) {
            return nGetLayerDurationByUiKey(mNativeManager, mOwnType.value, mTrackID, uiKey);
        }

        return 0.0;
    }

    public double[] getLayerProtectTimeByUIKey(String uiKey) {
        if (!TextUtils.isEmpty(uiKey)) {
            // Native code may return null. That case and an empty key both collapse to the pair
            // {0.0, 0.0}, so callers cannot tell a failed lookup from a zero protect time.
            double[] times = nGetLayerProtectTimeByUiKey(mNativeManager, mOwnType.value, mTrackID, uiKey);
            if (times != null) {
                return times;
            }
        }

        return new double[]{0.0, 0.0};
    }

    private long getNativeTrackPointer(){
        // Looked up again on each call rather than cached in a field. A result of 0 means no
        // native track, and every caller below treats it as failure.
        return nGetNativeTrackPointer(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * 获取所有支持编辑的属性
     * @return List of SXEditable
     */
    public List<SXEditable> getEditableProperties(){
        // Unlike getReplaceStreams, this returns an empty list rather than null when the track
        // pointer cannot be resolved.
        List<SXEditable> array = new ArrayList<>();
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer != 0) {
            nGetEditableProperties(nativeTrackPointer, array);
        }
        return array;
    }

    public List<SXReplaceableStream> getReplaceStreams(){
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            // null here, rather than an empty list, signals that the track pointer could not be
            // resolved. An empty list means native code added nothing.
            return null;
        }
        List<SXReplaceableStream> array = new ArrayList<>();
        nGetReplaceStreams(nativeTrackPointer, array);
        return array;
    }

    public List<String> getStreamsOfLayer(String layerID){
        // An empty layer id and an unresolved track both give null. Otherwise native code appends
        // stream paths into the new list.
        if (TextUtils.isEmpty(layerID)) {
            return null;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        nGetStreamsOfLayer(nativeTrackPointer, layerID, paths);
        return paths;
    }

    public SXStreamData<?> getStreamData(String streamID){
        if (TextUtils.isEmpty(streamID)) {
            return null;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return null;
        }
       return nGetStreamData(nativeTrackPointer, streamID);
    }

    public boolean setStreamDefaultValue( String streamID, Object value) {
        // No type check on value happens here; whatever Object is given goes to native code. A
        // null value is rejected and returns false.
        if (TextUtils.isEmpty(streamID) || value == null) {
            return false;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return false;
        }
        return nSetStreamDefaultValue(nativeTrackPointer, streamID, value);
    }

    /**
     * 将当前值设为定格帧的值（可以将静态的Stream修改为动态的）
     * @param streamID
     * @param value
     */
    public boolean setKeyframeDifference(String streamID, Object value) {
        // Same argument and pointer guards as setStreamDefaultValue; the boolean result is
        // whatever the native call reports.
        if (TextUtils.isEmpty(streamID) || value == null) {
            return false;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return  false;
        }
        return nSetKeyframeDifference(nativeTrackPointer, streamID, value);
    }

    public boolean addKeyframe(String streamID, long timeUs, Object value, SXInterpolatorType interpolatorType){
        if (TextUtils.isEmpty(streamID) || value == null) {
            return false;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return  false;
        }
        if (interpolatorType == null) {
            // A null interpolator defaults to LINEAR. The enum's ordinal is what crosses to native
            // code, so reordering the SXInterpolatorType constants changes which interpolation
            // native code receives.
            interpolatorType = SXInterpolatorType.LINEAR;
        }
        return nAddKeyFrame(nativeTrackPointer, streamID, timeUs, value, interpolatorType.ordinal());
    }

    public boolean addKeyframe(String streamID, long timeUs, Object value, PointF startOffset, PointF endOffset){
        // This overload takes start and end offsets instead of an interpolator type. Both PointF
        // arguments are required, and they are unpacked into four floats: start x and y, then end
        // x and y.
        if (TextUtils.isEmpty(streamID) || value == null || startOffset == null || endOffset == null) {
            return false;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return  false;
        }
        return nAddKeyFrame1(nativeTrackPointer, streamID, timeUs, value, startOffset.x, startOffset.y, endOffset.x, endOffset.y);
    }

    public boolean setKeyframe(String streamID, long timeUs, Object value){
        if (TextUtils.isEmpty(streamID) || value == null) {
            return false;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return  false;
        }
        return nSetKeyframe(nativeTrackPointer, streamID, timeUs, value);
    }

    /**
     * 获取当前位置关键帧的插值信息
     *
     * @param streamID
     * @param timeUs
     * @return
     */
    public Map<String, ?> getKeyframeInterpolateRatio(String streamID, long timeUs){
        // The map is created before any guard, so invalid input yields an empty map rather than
        // null. Native code fills it in place with the interpolation info at timeUs.
        Map<String, ?> info = new HashMap<>();
        if (TextUtils.isEmpty(streamID)) {
            return info;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return info;
        }

        nGetKeyframeInterpolateRatio(nativeTrackPointer, streamID, timeUs, info);

        return info;
    }

    public boolean removeKeyframe(String streamID, long timeUs) {
        if (TextUtils.isEmpty(streamID)) {
            return false;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return false;
        }
        return nRemoveKeyframe(nativeTrackPointer, streamID, timeUs);
    }

    public void clearKeyframes(String streamID){
        if (TextUtils.isEmpty(streamID)) {
            // This method returns nothing, so callers get no signal whether the id was empty, the
            // track was unresolved, or keyframes were actually cleared.
            return;
        }
        long nativeTrackPointer = getNativeTrackPointer();
        if (nativeTrackPointer == 0) {
            return;
        }

        nClearKeyframes(nativeTrackPointer, streamID);
    }

    //Native
    private static native long nGetNativeTrackPointer(long nativeManager, int ownType, String trackID);
    private static native void nSetTemplateReplaceJson(long nativeManager, int ownType, String trackID, String replaceJson);
    private static native void nSetTemplateReplaceJson1(long nativeManager, int ownType, String trackID, String replaceJson, List<SXCustomSourceProvider> customSourceProviders);
    private static native long nGetConfigUtils(long nativeManager, int ownType, String trackID);
    private static native double nGetLayerDurationByUiKey(long nativeManager, int ownType, String trackID, String uiKey);
    private static native double[] nGetLayerProtectTimeByUiKey(long nativeManager, int ownType, String trackID, String uiKey);
    private static native void nGetEditableProperties(long nativeTrackPointer, List<SXEditable> array);
    private static native void nGetReplaceStreams(long nativeTrackPointer, List<SXReplaceableStream> array);
    private static native void nGetStreamsOfLayer(long nativeTrackPointer, String layerID, List<String> paths);
    private static native SXStreamData<?> nGetStreamData(long nativeTrackPointer, String streamID);
    private static native boolean nSetStreamDefaultValue(long nativeTrackPointer, String streamID, Object value);
    private static native boolean nSetKeyframeDifference(long nativeTrackPointer, String streamID, Object value);
    private static native boolean nAddKeyFrame(long nativeTrackPointer, String streamID, long timeUs, Object value, int interpolatorType);
    private static native boolean nAddKeyFrame1(long nativeTrackPointer, String streamID, long timeUs, Object value, float startOffsetX, float startOffsetY, float endOffsetX, float endOffsetY);
    private static native boolean nSetKeyframe(long nativeTrackPointer, String streamID, long timeUs, Object value);
    private static native void nGetKeyframeInterpolateRatio(long nativeTrackPointer, String streamID, long timeUs, Map<String, ?> info);
    private static native boolean nRemoveKeyframe(long nativeTrackPointer, String streamID, long timeUs);
    private static native void nClearKeyframes(long nativeTrackPointer, String streamID);
}
