/*
 * Wraps an editing track that lives in native code and is reached through three values: a manager
 * handle, an owner-type code and a track id string. createNewTrack reads the native type and
 * builds the matching subclass, and the constructor reads the id once from the native track
 * pointer. After that, each instance method checks that mNativeManager is nonzero and forwards
 * (manager, owner value, id) to a static native method. With a zero manager, getters return false,
 * 0 or null and setters do nothing. Equality and hashing use the id alone.
 */
package com.quaveren.sxedit;

import androidx.annotation.IntDef;

import com.quaveren.sxedit.util.Size;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 轨道的基类
 */
public abstract class SXTrack extends SXBaseImpl implements Serializable {

    /**
     * 轨道类型的枚举
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SX_TRACK_TYPE_MEDIA, SX_TRACK_TYPE_STICKER, SX_TRACK_TYPE_TEXT, SX_TRACK_TYPE_AUDIO,
            SX_TRACK_TYPE_TEMPLATE, SX_TRACK_TYPE_ADJUSTMENT})
    public @interface SXTrackType {}

    /**
     * These codes are the ints nType reports for a native track; createNewTrack maps each to a
     * subclass and toString maps each to a label.
     */
    public static final int SX_TRACK_TYPE_MEDIA = 0;
    public static final int SX_TRACK_TYPE_STICKER = 1;
    public static final int SX_TRACK_TYPE_TEXT = 2;
    public static final int SX_TRACK_TYPE_AUDIO = 3;
    public static final int SX_TRACK_TYPE_TEMPLATE = 4;
    public static final int SX_TRACK_TYPE_ADJUSTMENT = 5;

    /**
     * 所属对象的类型枚举
     */
    public enum SXTrackOwnerType {
        /**
         * The int value, not the ordinal, is what every native call receives as ownerType, so
         * reordering constants is harmless but changing a value alters what native code sees.
         */
        UnKnown(0),
        Editor(1),
        Composite(2);
        public final int value;
        SXTrackOwnerType(int value) { this.value = value; }
    }

    /**
     * This is the only key for this track in native calls. It is also the only field equals
     * compares and hashCode hashes.
     */
    protected String mTrackID;
    /**
     * The constructor here does not assign this, so until something sets it the field holds Java's
     * default 0, which equals SX_TRACK_TYPE_MEDIA.
     */
    protected @SXTrackType int mTrackType;
    /**
     * Must be non-null before any native-backed method runs, because each one dereferences
     * mOwnType.value.
     */
    protected SXTrackOwnerType mOwnType;
    /**
     * Zero means no manager; every forwarding method tests for zero first and falls back to a
     * default instead of calling native code.
     */
    protected long mNativeManager;

    /**
     * 判断当前轨道是不是有效
     */
    public boolean isValid() {
        // With no manager the track reports invalid without asking native code; otherwise the
        // manager decides whether this id still resolves for this owner type.
        if (mNativeManager != 0) {
            return nIsValid(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    /**
     * Only the id is taken from the native track pointer; the pointer itself is not stored, so
     * later calls find the track by id through the manager.
     */
    SXTrack(long track, long nativeManager, SXTrackOwnerType ownerType) {
        mTrackID = nTrackId(track);
        mNativeManager = nativeManager;
        mOwnType = ownerType;
    }

    /**
     * Example: if nType returns 3 the result is an SXAudioTrack; any code outside 0 to 5 falls
     * through the switch and yields null, so callers must check for null.
     */
    static SXTrack createNewTrack(long nativeTrack, long nativeManager, SXTrackOwnerType ownerType) {
        int type = nType(nativeTrack);
        switch (type) {
            case SX_TRACK_TYPE_MEDIA:
                return new SXMediaTrack(nativeTrack, nativeManager, ownerType);
            case SX_TRACK_TYPE_STICKER:
                return new SXStickerTrack(nativeTrack, nativeManager, ownerType);
            case SX_TRACK_TYPE_TEXT:
                return new SXTextTrack(nativeTrack, nativeManager, ownerType);
            case SX_TRACK_TYPE_AUDIO:
                return new SXAudioTrack(nativeTrack, nativeManager, ownerType);
            case SX_TRACK_TYPE_TEMPLATE:
                return new SXTemplateTrack(nativeTrack, nativeManager, ownerType);
            case SX_TRACK_TYPE_ADJUSTMENT:
                return new SXAdjustmentTrack(nativeTrack, nativeManager, ownerType);
        }
        return null;
    }

    /**
     * 获取当前轨道的类型
     */
    public @SXTrackType int getType() {
        // Returns the stored field without a native call, so it can differ from what nType would
        // report for the live native track.
        return mTrackType;
    }

    /**
     * 获取轨道的唯一标识
     */
    public String getTrackId() {
        return mTrackID;
    }

    /**
     * 获取轨道所属的组id
     */
    public String getGroupId() {
        // Null here can mean either that there is no manager or that native code returned null;
        // callers cannot tell which.
        if (mNativeManager != 0) {
            return nGroupId(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * 开关轨道
     */
    public void setEnabled(boolean enable) {
        // A zero manager makes this a silent no-op, so the enable state is not remembered for
        // later.
        if (mNativeManager != 0) {
            nSetEnabled(mNativeManager, mOwnType.value, mTrackID, enable);
        }
    }

    /**
     * 判断当前轨道是否是开启的
     */
    public boolean isEnabled() {
        if (mNativeManager != 0) {
            return nEnabled(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    /**
     * 设置轨道是否循环
     */
    public void setLoop(boolean loop) {
        // Like the other setters, this drops the value without error when no manager is attached.
        if (mNativeManager != 0) {
            nSetLoop(mNativeManager, mOwnType.value, mTrackID, loop);
        }
    }

    /**
     * 获取当前轨道是否循环
     */
    public boolean isLoop() {
        if (mNativeManager != 0) {
            return nLoop(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    /**
     * 获取轨道的尺寸
     */
    public Size getTrackSize() {
        if (mNativeManager != 0) {
            // The native call returns an int array whose first two elements go to Size in order; a
            // null array, like a zero manager, makes the method return null.
            int[] size = nTrackSize(mNativeManager, mOwnType.value, mTrackID);
            if (size != null) {
                return new Size(size[0], size[1]);
            }
        }
        return null;
    }

    /**
     * 获取当前轨道显示的时间
     */
    public double getDisplayTime() {
        // Returns 0.0 without a manager, which is indistinguishable from a real display time of
        // zero.
        if (mNativeManager != 0) {
            return nDisplayTime(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0.0;
    }

    /**
     * 获取当前轨道的开始时间
     */
    public double getStartTime() {
        if (mNativeManager != 0) {
            return nStartTime(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0.0;
    }

    /**
     * 获取偏移时间
     */
    public double getOffsetTime() {
        // Returns 0 when unattached, the same fallback as the other time getters.
        if(mNativeManager != 0){
            return nOffsetTime(mNativeManager,mOwnType.value, mTrackID);
        }
        return 0;
    }
    /**
     * 获取当前轨道的时长
     */
    public double getDuration() {
        if (mNativeManager != 0) {
            return nDuration(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0.0;
    }

    /**
     * 将当前轨道移动到指定的显示时间
     */
    public void moveToTime(double displayTime) {
        // The time is passed straight to native code with no range check on the Java side.
        if (mNativeManager != 0) {
            nMoveToTime(mNativeManager, mOwnType.value, mTrackID, displayTime);
        }
    }

    /**
     * 设置当前轨道的开始时间
     */
    public void setStartTime(double startTime) {
        if (mNativeManager != 0) {
            nSetStartTime(mNativeManager, mOwnType.value, mTrackID, startTime);
        }
    }

    /**
     * 设置偏移时间
     */
    public void setOffsetTime(double time) {
        if (mNativeManager != 0) {
            // The offset goes straight to native code; the Java side keeps no copy of it.
            nSetOffsetTime(mNativeManager, mOwnType.value, mTrackID, time);
        }
    }

    /**
     * 设置当前轨道的时长
     */
    public void setDuration(double duration) {
        if (mNativeManager != 0) {
            // No check on the Java side for negative or zero durations; native code handles the
            // value as given.
            nSetDuration(mNativeManager, mOwnType.value, mTrackID, duration);
        }
    }

    /**
     * 判断当前轨道在指定时间是否可见
     */
    public boolean isVisibleAtTime(double time) {
        // Without a manager the track is reported invisible at every time.
        if (mNativeManager != 0) {
            return nVisibleAtTime(mNativeManager, mOwnType.value, mTrackID, time);
        }
        return false;
    }

    @Override
    public String toString() {
        // Stays null for a type code outside the six constants, and string concatenation then
        // prints "null"; for example, type 2 with id "abc" gives "SXTrack[type=Text, id=abc]".
        String stype = null;
        switch (getType()) {
            case SX_TRACK_TYPE_MEDIA:
                stype = "Media";
                break;
            case SX_TRACK_TYPE_STICKER:
                stype = "Sticker";
                break;
            case SX_TRACK_TYPE_TEXT:
                stype = "Text";
                break;
            case SX_TRACK_TYPE_AUDIO:
                stype = "Audio";
                break;
            case SX_TRACK_TYPE_TEMPLATE:
                stype = "Template";
                break;
            case SX_TRACK_TYPE_ADJUSTMENT:
                stype = "Adjustment";
                break;
        }
        return "SXTrack[type=" + stype +", "
            + "id=" + mTrackID +
                "]";
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so tracks with different owner types, managers or subclasses are
        // equal if their ids match; a null id makes a track unequal even to itself.
        return mTrackID != null && (o instanceof SXTrack) && mTrackID.equals(((SXTrack) o).mTrackID);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal tracks share an id and so share a hash, and a null id hashes
        // to 0.
        return mTrackID == null ? 0 : mTrackID.hashCode();
    }

    public SXTrackOwnerType getOwnerType() {
        return mOwnType;
    }

    @Override
    long getNativeHandle() {
        // Looks the native pointer up again on every call rather than caching it, so it follows
        // whatever the manager currently holds for this id.
        return SXTrack.nGetNativeTrack(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * These are static and package-visible, so subclasses and other classes in the package reach
     * native code through them with the same (manager, owner value, id) key.
     */
    static native long nGetNativeTrack(long mNativeManager, int ownerType, String trackID);
    static native String nTrackId(long nativeTrack);
    static native int nType(long nativeTrack);
    static native boolean nIsValid(long mNativeManager, int ownerType, String trackID);

    static native boolean nEnabled(long mNativeManager, int ownerType, String trackID);
    static native void nSetEnabled(long mNativeManager, int ownerType, String trackID, boolean enable);
    static native void nSetLoop(long mNativeManager, int ownerType, String trackID, boolean loop);
    static native boolean nLoop(long mNativeManager, int ownerType, String trackID);
    static native String nGroupId(long mNativeManager, int ownerType, String trackID);
    static native void nMoveToTime(long mNativeManager, int ownerType, String trackID, double displayTime);
    static native void nSetStartTime(long mNativeManager, int ownerType, String trackID, double startTime);
    static native void nSetOffsetTime(long mNativeManager, int ownerType, String trackID, double time);
    static native void nSetDuration(long mNativeManager, int ownerType, String trackID, double duration);
    static native double nStartTime(long mNativeManager, int ownerType, String trackID);
    static native double nDuration(long mNativeManager, int ownerType, String trackID);
    static native double nOffsetTime(long mNativeManager, int ownerType, String trackID);
    static native double nDisplayTime(long mNativeManager, int ownerType, String trackID);
    static native boolean nVisibleAtTime(long mNativeManager, int ownerType, String trackID, double time);
    /**
     * Transform, position, scale, rotation, opacity, flip and fit calls pass arrays or plain
     * floats across the boundary; the Java code in this class does not call them.
     */
    static native float[] nTransform(long mNativeManager, int ownerType, String trackID);
    static native void nSetTransform(long mNativeManager, int ownerType, String trackID, float transform[]);
    static native float[] nPosition(long mNativeManager, int ownerType, String trackID);
    static native void nSetPosition(long mNativeManager, int ownerType, String trackID, float[] position);
    static native void nSetScale(long mNativeManager, int ownerType, String trackID, float scaleX, float scaleY);
    static native float[] nScale(long mNativeManager, int ownerType, String trackID);
    static native void nSetRotation(long mNativeManager, int ownerType, String trackID, float rotation);
    static native float nRotation(long mNativeManager, int ownerType, String trackID);

    static native void nSetOpacity(long mNativeManager, int ownerType, String trackID, float opacity);
    static native float nOpacity(long mNativeManager, int ownerType, String trackID);

    static native void nSetVerticalFlip(long mNativeManager, int ownerType, String trackID, boolean verticalFlip);
    static native boolean nVerticalFlip(long mNativeManager, int ownerType, String trackID);
    static native void nSetHorizontalFlip(long mNativeManager, int ownerType, String trackID, boolean horizontalFlip);
    static native boolean nHorizontalFlip(long mNativeManager, int ownerType, String trackID);
    static native void nFitToComposite(long mNativeManager, int ownerType, String trackID, boolean fit, int flags);
    static native int[] nTrackSize(long mNativeManager, int ownerType, String trackID);

    /**
     * Add calls return a native handle as a long, and the ByCopy variants take an existing
     * object's handle; removals and lookups key on an id string.
     */
    static native long nAddFilter(long mNativeManager, int ownerType, String trackID, String name, double time, int flags);
    static native long nAddFilterByCopy(long mNativeManager, int ownerType, String trackID, long filter, int flags);
    static native boolean nRemoveFilter(long mNativeManager, int ownerType, String trackID, String filterID);
    static native long nGetFilter(long mNativeManager, int ownerType, String trackID, String filterID);
    static native long[] nGetFilters(long mNativeManager, int ownerType, String trackID);
    static native int nNumFilters(long mNativeManager, int ownerType, String trackID);

    /**
     * The animation group mirrors the filter group: add by name, add by copy of a handle, remove,
     * get one, get all, count.
     */
    static native long nAddAnimation(long mNativeManager, int ownerType, String trackID, String animationName, double time, int duration);
    static native long nAddAnimationByCopy(long mNativeManager, int ownerType, String trackID, long animation, int flags);
    static native boolean nRemoveAnimation(long mNativeManager, int ownerType, String trackID, String animationName);
    static native long nGetAnimation(long mNativeManager, int ownerType, String trackID, String animationName);
    static native long[] nGetAnimations(long mNativeManager, int ownerType, String trackID);
    static native int nNumAnimations(long mNativeManager, int ownerType, String trackID);

    /**
     * Video effects follow the same add, copy, remove, get and count pattern, keyed by effect id.
     */
    static native long nAddVideoEffect(long mNativeManager, int ownerType, String trackID, String name, double duration, int repeat);
    static native long nAddVideoEffectByCopy(long mNativeManager, int ownerType, String trackID, long effect, int repeat);
    static native boolean nRemoveVideoEffect(long mNativeManager, int ownerType, String trackID, String effectId);
    static native long nGetVideoEffect(long mNativeManager, int ownerType, String trackID, String effectId);
    static native long[] nGetVideoEffects(long mNativeManager, int ownerType, String trackID);
    static native int nNumVideoEffects(long mNativeManager, int ownerType, String trackID);

    /**
     * Unlike the other add calls, generic effects are chosen by an int type rather than a name.
     */
    static native long nAddGenericEffect(long mNativeManager, int ownerType, String trackID, int type, double time, int duration);
    static native long nAddGenericEffectByCopy(long mNativeManager, int ownerType, String trackID, long effect, int repeat);
    static native boolean nRemoveGenericEffect(long mNativeManager, int ownerType, String trackID, String effectId);
    static native long nGetGenericEffect(long mNativeManager, int ownerType, String trackID, String effectId);
    static native long[] nGetGenericEffects(long mNativeManager, int ownerType, String trackID);
    static native int nNumGenericEffects(long mNativeManager, int ownerType, String trackID);

    /**
     * Track animations repeat the add, copy, remove, get and count pattern with string ids.
     */
    static native long nAddTrackAnimation(long mNativeManager, int ownerType, String trackID, String name, double time, int repeat);
    static native long nAddTrackAnimationByCopy(long mNativeManager, int ownerType, String trackID, long animation, int repeat);
    static native boolean nRemoveTrackAnimation(long mNativeManager, int ownerType, String trackID, String animationId);
    static native long nGetTrackAnimation(long mNativeManager, int ownerType, String trackID,String animationId);
    static native long[] nGetTrackAnimations(long mNativeManager, int ownerType, String trackID);
    static native int nNumTrackAnimations(long mNativeManager, int ownerType, String trackID);

    //文字相关
    static native String nContent(long mNativeManager, int ownerType, String trackID);
    /**
     * The text group covers content, font, stroke, fill and layout settings, plus bubble, style
     * and text-animation resources addressed by the same key; colors can be set either as three
     * floats or as a hex string.
     */
    static native void nSetContent(long mNativeManager, int ownerType, String trackID,String content);
    static native float nStrokeWidth(long mNativeManager, int ownerType, String trackID);
    static native void nSetStrokeWidth(long mNativeManager, int ownerType, String trackID,float strokeWidth);
    static native float nFontSize(long mNativeManager, int ownerType, String trackID);
    static native void nSetFontSize(long mNativeManager, int ownerType, String trackID,float fontSize);
    static native int nTracking(long mNativeManager, int ownerType, String trackID);
    static native void nSetTracking(long mNativeManager, int ownerType, String trackID,int tracking);
    static native String nFontFile(long mNativeManager, int ownerType, String trackID);
    static native void nSetFontFile(long mNativeManager, int ownerType, String trackID,String fontFile);
    static native int nStrokeStyle(long mNativeManager, int ownerType, String trackID);
    static native void nSetStrokeStyle(long mNativeManager, int ownerType, String trackID,int strokeStyle);
    static native int nTextDirection(long mNativeManager, int ownerType, String trackID);
    static native void nSetTextDirection(long mNativeManager, int ownerType, String trackID,int direction);
    static native int nAlignment(long mNativeManager, int ownerType, String trackID);
    static native void nSetAlignment(long mNativeManager, int ownerType, String trackID,int alignment);
    static native void nSetFillColor(long mNativeManager, int ownerType, String trackID,float r,float g,float b);
    static native void nSetFillColorByHexString(long mNativeManager, int ownerType, String trackID,String fillColor);
    static native void nSetStrokeColor(long mNativeManager, int ownerType, String trackID,float r,float g,float b);
    static native void nSetStrokeColorByHexString(long mNativeManager, int ownerType, String trackID,String strokeColor);
    static native boolean nSetBubble(long mNativeManager, int ownerType, String trackID,String bubble);
    static native void nRemoveBubble(long mNativeManager, int ownerType, String trackID);
    static native long nBubbleResource(long mNativeManager, int ownerType, String trackID);
    static native boolean nSetTextStyle(long mNativeManager, int ownerType, String trackID,String style);
    static native void nResetTextStyle(long mNativeManager, int ownerType, String trackID);
    static native long nStyleResource(long mNativeManager, int ownerType, String trackID);
    static native long nAddTextAnimation(long mNativeManager, int ownerType, String trackID,String name,int flags);
    static native long nAddTextAnimationByCopy(long mNativeManager, int ownerType, String trackID,long obj,int flags);
    static native boolean nRemoveTextAnimation(long mNativeManager, int ownerType, String trackID,String name);
    static native long nGetTextAnimation(long mNativeManager, int ownerType, String trackID,String id);
    static native int nNumTextAnimations(long mNativeManager, int ownerType, String trackID);
    static native long[] nGetTextAnimations(long mNativeManager, int ownerType, String trackID);
}
