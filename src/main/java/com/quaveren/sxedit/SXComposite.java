/*
 * Wraps one composite inside a native edit manager, identified by a string id rather than a stored
 * pointer. The constructor reads that id once from the native composite and keeps only the manager
 * handle. After that, every query and edit passes the manager and id to a static native function,
 * and most methods first check for a zero manager and then return null or zero, or do nothing.
 * Group and track calls return new Java wrappers around native pointers. The native composite
 * pointer is looked up again through nComposite on each call that needs it, rather than cached.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;

public class SXComposite extends SXBaseImpl {

    /**
     * This is the key for this composite within the manager; it is set once in the constructor and
     * passed to every native call.
     */
    private String mCompositeId;

    public String getCompositeId() {
        return mCompositeId;
    }

    //width， height
    public Size getSize(){
        // A zero manager means no native side is bound, so the size is null rather than a zero
        // size.
        if (mNativeManager != 0){
            int[] size = nCompositeSize(mNativeManager, mCompositeId);
            if(size != null){
                // Index 0 is the width and index 1 the height, so {720, 1280} becomes Size(720,
                // 1280).
                return new Size(size[0], size[1]);
            }
        }
        return null;
    }
    public double getFps(){
        // Like the other numeric getters here, this returns 0 when no manager is bound, which
        // cannot be told apart from a real zero value.
        if (mNativeManager != 0) {
            return nFps(mNativeManager, mCompositeId);
        }
        return 0;
    }
    public double getDuration(){
        if (mNativeManager != 0){
            return nDuration(mNativeManager, mCompositeId);
        }
        return 0;
    }
    public long getFrames(){
        if (mNativeManager != 0) {
            return nFrames(mNativeManager, mCompositeId);
        }
        return 0;
    }

    /**
     * 获取以合成最大时间轴，excludeAudio为true时，返回的内容最大时间中不包含音频时长
     * @param excludeAudio 是否排除音频
     * @return 返回合成最大时间线
     */
    public double getContentMaxTime(boolean excludeAudio){
        if (mNativeManager != 0) {
            return nContentMaxTime(mNativeManager, mCompositeId, excludeAudio);
        }
        return 0;
    }

    /**
     * 获取分组
     * @param groupId  需要获取的分组Id
     * @return 返回分组对象
     */
    public SXTrackGroup getGroup(String groupId) {
        if (mNativeManager != 0) {
            // Both the group pointer and the composite pointer must be non-zero; if either lookup
            // gives zero, null is returned rather than a partly bound wrapper.
            long g = nGroup(mNativeManager, mCompositeId, groupId);
            long c = nComposite(mNativeManager, mCompositeId);
            if (g != 0 && c != 0){
                return new SXTrackGroup(g, c, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增分组
     * @return 返回新的分组
     */
    public SXTrackGroup addNewGroup(){
        if (mNativeManager != 0) {
            long g = nAddNewGroup(mNativeManager, mCompositeId);
            long c = nComposite(mNativeManager, mCompositeId);
            if (g != 0 && c != 0){
                return new SXTrackGroup(g, c, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增分组
     * @param index 分组插入的位置
     * @return 返回新的分组
     */
    public SXTrackGroup addNewGroupAt(int index){
        if (mNativeManager != 0) {
            // The index goes to native unchanged; any handling of an out-of-range index happens
            // there.
            long g = nAddGroupAt(mNativeManager, mCompositeId, index);
            long c = nComposite(mNativeManager, mCompositeId);
            if (g != 0 && c != 0){
                return new SXTrackGroup(g, c, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    public void deleteGroup(String groupId){
        if (mNativeManager != 0) {
            // No result comes back, so a caller cannot tell whether groupId matched an existing
            // group.
            nDeleteGroup(mNativeManager, mCompositeId, groupId);
        }
    }

    public SXTrackGroup[] groups(){
        if (mNativeManager != 0) {
            // A null array from native gives null, while an empty array gives an empty result
            // array, so callers must handle both.
            long []gs = nGroups(mNativeManager, mCompositeId);
             if (gs != null){
                 // Like getGroup, each wrapper is bound to the composite pointer, not the manager.
                 long c = nComposite(mNativeManager, mCompositeId);
                 SXTrackGroup[] groups = new SXTrackGroup[gs.length];
                 for (int i = 0; i < gs.length; i++){
                     groups[i] = new SXTrackGroup(gs[i], c, SXTrackGroup.SXGroupOwnType.Composite);
                 }
                 return groups;
             }
        }
        return null;
    }

    /**
     * 移动分组
     * @param groupId 需要移动的分组id
     * @param toIndex 被移动分组将会移动到的位置
     */
    public void moveGroupTo(String groupId, int toIndex){
        if (mNativeManager != 0) {
            // Like deleteGroup, this returns nothing, so an unknown groupId or bad index is not
            // reported to the caller.
            nMoveGroupTo(mNativeManager, mCompositeId, groupId, toIndex);
        }
    }

    /**
     * 新增媒体轨道
     * @param path 视频或者图片路径
     * @return 返回新增的媒体轨道
     */
    public SXMediaTrack createMediaTrack(String path){
        // This needs a bound manager and a path that TextUtils.isEmpty does not report as empty;
        // otherwise it returns null without any native call.
        if (mNativeManager != 0 && !TextUtils.isEmpty(path)) {
            long t = nCreateMediaTrack(mNativeManager, mCompositeId, path);
            long c = nComposite(mNativeManager, mCompositeId);
            // Only the track pointer decides success; the wrapper gets the composite pointer c,
            // not the manager handle, as its second argument.
            if (t != 0){
                return new SXMediaTrack(t, c, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增静态贴纸轨道
     * @param path 静态贴纸路径
     * @param duration 贴纸时长
     * @return 返回新增的贴纸轨道
     */
    public SXStickerTrack createStickerTrack(String path, double duration){
        if (mNativeManager != 0 && !TextUtils.isEmpty(path)) {
            long t = nCreateStickerTrack(mNativeManager, mCompositeId, path, duration);
            if (t != 0){
                // Unlike createMediaTrack, this sticker wrapper is bound to the manager handle.
                return new SXStickerTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增静态贴纸轨道
     * @param resourceImpl 贴纸资源对象
     * @param duration 贴纸时长
     * @return 返回新增的贴纸轨道
     */
    public SXStickerTrack createStickerTrack(SXResource resourceImpl, double duration){
        // Only a valid resource of type Sticker is accepted; any other resource gives null and
        // creates no track.
        if (resourceImpl.isValid() && resourceImpl.getType() == SXResourceType.Sticker){
            // Passes the resource's native pointer instead of a path.
            long t = nCreateStickerTrack1(mNativeManager, mCompositeId, resourceImpl.getNativeResource(), duration);
            if (t != 0){
                return new SXStickerTrack(t,mNativeManager,SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增文本轨道
     * @param duration 文本时长
     * @return 返回新增的文本轨道
     */
    public SXTextTrack createTextTrack(double duration){
        if (mNativeManager != 0) {
            long t = nCreateTextTrack(mNativeManager, mCompositeId,  duration);
            // A zero pointer from native means creation failed, and the method returns null.
            if (t != 0){
                return new SXTextTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增音频轨道
     * @param path 音频路径
     * @param duration 音频时长
     * @return 返回新增的音频轨道
     */
    public SXAudioTrack createAudioTrack(String path, double duration){
        if (mNativeManager != 0 && !TextUtils.isEmpty(path)) {
            long t = nCreateAudioTrack(mNativeManager, mCompositeId, path, duration);
            if (t != 0){
                // The duration passed in is the one used for the native track; the path alone does
                // not set it here.
                return new SXAudioTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 新增特效轨道
     * @param duration 特效轨道显示时长
     * @return 返回新增的特效轨道
     */
    public SXAdjustmentTrack createAdjustmentTrack(double duration){
        long t = nCreateAdjustmentTrack(mNativeManager, mCompositeId, duration);
        // As in the other creators, a zero pointer maps to null instead of an unbound wrapper.
        if (t != 0){
            return new SXAdjustmentTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
        }
        return null;
    }

    /**
     * 新增特效轨道，调整合成分辨率
     * @param width 目标视频宽度
     * @param height 目标视频高度
     * @param duration 特效轨道显示时长
     * @return 返回新增的特效轨道
     */
    public SXAdjustmentTrack createAdjustmentTrack(int width, int height, double duration){
        // The target width and height go to native together with the duration in one call.
        long t = nCreateAdjustmentTrack1(mNativeManager, mCompositeId, width, height, duration);
        if (t != 0){
            return new SXAdjustmentTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
        }
        return null;
    }

    /**
     * 删除轨道
     * @param trackId 需要删除的轨道id
     */
    public void deleteTrack(String trackId){
        // An empty id is ignored without reaching native, and the method reports no result either
        // way.
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            nDeleteTrack(mNativeManager, mCompositeId, trackId);
        }
    }

    /**
     * 拷贝轨道
     * @param trackId 需要被拷贝的轨道id
     * @return 返回拷贝完成的新轨道
     */
    public SXTrack cloneTrack(String trackId){
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long t = nCloneTrack(mNativeManager, mCompositeId, trackId);
            long c = nComposite(mNativeManager, mCompositeId);
            if (t != 0){
                // SXTrack.createNewTrack builds the wrapper from the pointer, so the returned type
                // is whatever that factory picks for the cloned track, bound to the composite
                // pointer c.
                return SXTrack.createNewTrack(t, c, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 获取轨道
     * @param trackId 需要获取的轨道id
     * @return 返回对应的轨道，没找到时，返回null
     */
    public SXTrack getTrack(String trackId){
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long t = nTrack(mNativeManager, mCompositeId, trackId);
            if (t != 0){
                // Unlike cloneTrack, this wrapper is bound to the manager handle rather than the
                // composite pointer.
                return SXTrack.createNewTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 命中检测，获取对应点下所有轨道的最上层轨道（这个是根据UV坐标到对应轨道去命中测试）
     * @param uv 这里的uv坐标为0~1的值，比如要测试屏幕中心点，这里应传入0.5f,0.5f
     * @return 返回测试后的最上层轨道，返回null时表示没有命中任何轨道
     */
    public SXTrack hitTest(PointF uv){
        if (mNativeManager != 0) {
            // uv must be non-null; its x and y go to native as u and v with no clamping here.
            long t = nHitTest(mNativeManager, mCompositeId, uv.x, uv.y);
            if (t != 0){
                return SXTrack.createNewTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * 命中检测，获取对应点下所有轨道的最上层轨道（这个是根据UV坐标到对应轨道去命中测试）
     * @param uv 这里的uv坐标为0~1的值，比如要测试屏幕中心点，这里应传入0.5f,0.5f
     * @param trackType 参与命中检测的轨道类型
     * @return 返回测试后的最上层轨道，返回null时表示没有命中任何轨道
     */
    public SXTrack hitTest(PointF uv, int trackType){
        if (mNativeManager != 0) {
            // trackType limits which tracks take part in the test; the int goes to native
            // unchanged.
            long t = nHitTest(mNativeManager, mCompositeId, uv.x, uv.y, trackType);
            if (t != 0){
                return SXTrack.createNewTrack(t, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    /**
     * This is zero until the constructor runs, and nearly every method treats zero as unbound and
     * returns a default.
     */
    private long mNativeManager = 0;
    /**
     * This constructor is package-private, so composites are built from native handles inside this
     * package; only the id of compositeImpl is kept, not the pointer itself.
     */
    SXComposite(long compositeImpl, long nEditManager){
        mCompositeId = nCompositeId(compositeImpl);
        mNativeManager = nEditManager;
    }

    public long getNativeEditManager(){
        return mNativeManager;
    }

    public void setDuration(double duration){
        // No Java-side value needs updating, because getDuration always queries native.
        nSetDuration(mNativeManager, mCompositeId, duration);
    }


    static native long nEditManager(long nEditComposite);
    static native long nComposite(long nEditManager, String compositeId);


    static native  String nCompositeId(long nEditComposite);
    static native int[] nCompositeSize(long nEditManager, String compositeId);
    static native double nFps(long nEditManager, String compositeId);
    static native double nDuration(long nEditManager, String compositeId);
    static native long nFrames(long nEditManager, String compositeId);
    static native double nContentMaxTime(long nEditManager, String compositeId, boolean excludeAudio);
    static native long nGroup(long nEditManager, String compositeId, String groupId);
    static native long nAddNewGroup(long nEditManager, String compositeId);
    static native long nAddGroupAt(long nEditManager, String compositeId, int index);
    static native void nDeleteGroup(long nEditManager, String compositeId, String groupId);
    static native void nMoveGroupTo(long nEditManager, String compositeId, String groupId, int index);
    static native long[] nGroups(long nEditManager, String compositeId);
    static native long nCreateMediaTrack(long nEditManager, String compositeId, String path);
    static native long nCreateStickerTrack(long nEditManager, String compositeId, String path, double duration);
    static native long nCreateStickerTrack1(long nEditManager, String compositeId, long nResource, double duration);
    static native long nCreateTextTrack(long nEditManager, String compositeId, double duration);
    static native long nCreateAudioTrack(long nEditManager, String compositeId, String path, double duration);
    static native long nCreateAdjustmentTrack(long nEditManager, String compositeId, double duration);
    static native long nCreateAdjustmentTrack1(long nEditManager, String compositeId, int targetWidth, int targetHeight, double duration);
    static native void nDeleteTrack(long nEditManager, String compositeId, String trackId);
    static native long nTrack(long nEditManager, String compositeId, String trackId);
    static native long nCloneTrack(long nEditManager, String compositeId, String trackId);
    static native long nHitTest(long nEditManager, String compositeId, float u, float v);
    static native long nHitTest(long nEditManager, String compositeId, float u, float v, int trackType);
    static native void nSetDuration(long nEditManager, String compositeId, double duration);
    @Override
    long getNativeHandle() {
        // This resolves the composite pointer from the manager and id on each call, so it always
        // reflects the native composite currently stored under this id.
        return nComposite(mNativeManager, mCompositeId);
    }
}
