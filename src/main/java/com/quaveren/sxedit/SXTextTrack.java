/*
 * Edits a text track's content and style through native functions, each addressed by the native
 * manager handle, the owner type value and the track id. Most setters skip the call when the
 * manager handle is 0 or the argument is out of range, empty or null, so bad input is ignored
 * without any error. Enum values cross to native code as ordinals, and getters turn the returned
 * int back into an enum, with a default. Text animation methods wrap each native effect handle in
 * a new SXTextAnimationEffect that shares this track's manager handle and id.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.delegate.SXTextAnimationDelegate;
import com.quaveren.sxedit.types.SXTextAlignmentType;
import com.quaveren.sxedit.types.SXTextDirectionType;
import com.quaveren.sxedit.types.SXTextStrokeStyle;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SXTextAnimationDelegate through the overridden text animation methods, each
 * forwarding to native functions keyed by this track's id.
 */
public class SXTextTrack extends SXRenderTrack implements SXTextAnimationDelegate {
    /**
     * Declaration order matters: setTextType sends the ordinal, so LINE is sent as 0 and BOX as 1.
     */
    public enum TextType {
        LINE,
        BOX
    }
    public SXTextTrack(long nativeTrack, long nativeManager, SXTrackOwnerType type) {
        super(nativeTrack, nativeManager, type);
        // Assigned after the base constructor runs, so the text type value is the one that stays
        // stored for this track.
        mTrackType = SX_TRACK_TYPE_TEXT;
    }

    /**
     * 获取文字轨道内容（文字内容）
     * @return
     */
    public String getContent() {
        return nContent(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * 设置文字轨道内容（文字内容）
     * @param content 文字内容
     */
    public void setContent(String content) {
        if (content == null) {
            // A null argument sets the content to an empty string instead of being ignored, unlike
            // most setters here.
            content = "";
        }
        if (mNativeManager != 0) {
            nSetContent(mNativeManager, mOwnType.value, mTrackID, content);
        }
    }

    /**
     * 返回文字描边宽度。
     * 请确定已经有过stroke color 设值。
     * @return 描边宽度
     */
    public float getStrokeWidth() {
        return nStrokeWidth(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * 设置文字描边宽度。
     * @param width
     */
    public void setStrokeWidth(float width) {
        // A width of zero is accepted; negative widths are dropped with no call and no error.
        if (mNativeManager != 0 && width >= 0.0f) {
            nSetStrokeWidth(mNativeManager, mOwnType.value, mTrackID, width);
        }
    }

    /**
     * 获取字体字号
     * @return
     */
    public float getFontSize() {
        return nFontSize(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * 设置字体字号
     * @param fontSize 要设置的字号，有效范围 > 0
     */
    public void setFontSize(float fontSize) {
        // Zero and negative sizes are dropped without a call, unlike setStrokeWidth, which accepts
        // zero.
        if (mNativeManager != 0 && fontSize > 0) {
            nSetFontSize(mNativeManager, mOwnType.value, mTrackID, fontSize);
        }
    }

    /**
     * 获取字元间距
     * @return
     */
    public int getTracking() {
        return nTracking(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * 设置字元间距。
     * @param tracking 要设置的字元间距，有效范围 >= 0
     */
    public void setTracking(int tracking) {
        if (mNativeManager != 0 && tracking >= 0) {
            nSetTracking(mNativeManager, mOwnType.value, mTrackID, tracking);
        }
    }

    /**
     * 获取字体文件路径
     * @return null if failed.
     */
    public String getFontFile() {
        if (mNativeManager != 0) {
            return nFontFile(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * 设置字体文件路径
     * @param fontFile
     */
    public void setFontFile(String fontFile) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(fontFile)) {
            // Empty paths are ignored, so this method cannot reset the font file to none.
            nSetFontFile(mNativeManager, mOwnType.value, mTrackID, fontFile);
        }
    }

    /**
     * 获取描边样式，用于当字体存在描边效果的时候
     * @return 默认为先填充后描边，当没有描边效果的时候，无定义.
     */
    public SXTextStrokeStyle getStrokeStyle() {
        // Scans the enum for a matching ordinal instead of indexing, so a native value with no
        // matching constant falls back to FillOverStroke.
        int strokeStyle = nStrokeStyle(mNativeManager, mOwnType.value, mTrackID);
        for (SXTextStrokeStyle style : SXTextStrokeStyle.values()) {
            if (style.ordinal() == strokeStyle) {
                return style;
            }
        }
        return SXTextStrokeStyle.FillOverStroke;
    }

    /**
     * 设置描边样式，用于当字体存在描边效果的时候
     * @param strokeStyle
     */
    public void setStrokeStyle(SXTextStrokeStyle strokeStyle) {
        if (mNativeManager != 0 && strokeStyle != null) {
            // The style's ordinal is sent, so the enum's declaration order is part of the native
            // contract, as it is for direction and alignment.
            nSetStrokeStyle(mNativeManager, mOwnType.value, mTrackID, strokeStyle.ordinal());
        }
    }

    /**
     * 获取文字方向
     * @return
     */
    public SXTextDirectionType getDirection() {
        // Same ordinal scan as getStrokeStyle, with HORIZONTAL as the fallback for any unmatched
        // value.
        int direction = nTextDirection(mNativeManager, mOwnType.value, mTrackID);
        for (SXTextDirectionType type : SXTextDirectionType.values()) {
            if (type.ordinal() == direction) {
                return type;
            }
        }
        return SXTextDirectionType.HORIZONTAL;
    }

    /**
     * 设置文字方向
     * @param direction
     */
    public void setDirection(SXTextDirectionType direction) {
        if (mNativeManager != 0 && direction != null) {
            nSetTextDirection(mNativeManager, mOwnType.value, mTrackID, direction.ordinal());
        }
    }

    /**
     * 获取文字对齐方式
     * @return
     */
    public SXTextAlignmentType getAlignment() {
        if (mNativeManager != 0) {
            // Indexes values() directly by the native int, unlike the scan in getDirection. LEFT
            // is returned only when the manager handle is 0.
            int alignment = nAlignment(mNativeManager, mOwnType.value, mTrackID);
            return SXTextAlignmentType.values()[alignment];
        }
        return SXTextAlignmentType.LEFT;
    }

    /**
     * 设置文字对齐方式
     * @param type
     */
    public void setAlignment(SXTextAlignmentType type) {
        if (mNativeManager != 0 && type != null) {
            nSetAlignment(mNativeManager, mOwnType.value, mTrackID, type.ordinal());
        }
    }

    /**
     * 设置填充色，rgb区间为0.0-1.0
     * @param r
     * @param g
     * @param b
     */
    public void setFillColor(float r, float g, float b) {
        if (mNativeManager != 0) {
            // Components are expected to be in 0.0-1.0 but are not clamped here; they are
            // forwarded as given.
            nSetFillColor(mNativeManager, mOwnType.value, mTrackID,r, g, b);
        }
    }

    /**
     * 设置填充色，rgb区间为0-255
     * @param rgb
     */
    public void setFillColor(int rgb) {
        if (mNativeManager != 0) {
            //rgb width is [0, 255]
            float r = ((rgb >> 16) & 0xFF) / 255.0f;
            float g = ((rgb >> 8) & 0xFF) / 255.0f;
            float b = ((rgb >> 0) & 0xFF) / 255.0f;

            nSetFillColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    /**
     * 设置文字填充色
     * @param hexColor hex 颜色值, like #fffeee or 0xffeeee
     */
    public void setFillColor(String hexColor) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(hexColor)) {
            // The hex string goes to native code as text; only empty strings are filtered out
            // here.
            nSetFillColorByHexString(mNativeManager, mOwnType.value, mTrackID,hexColor);
        }
    }

    /**
     * 设置描边色，rgb区间为0.0-1.0
     * @param r
     * @param g
     * @param b
     */
    public void setStrokeColor(float r, float g, float b) {
        if (mNativeManager != 0) {
            nSetStrokeColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    /**
     * 设置描边色，rgb区间为0-255
     * @param rgb
     */
    public void setStrokeColor(int rgb) {
        if (mNativeManager != 0) {
            //rgb width is [0, 255]
            float r = ((rgb >> 16) & 0xFF) / 255.0f;
            float g = ((rgb >> 8) & 0xFF) / 255.0f;
            float b = ((rgb >> 0) & 0xFF) / 255.0f;

            nSetStrokeColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    /**
     * 设置描边颜色
     * @param hexColor hex 颜色值, like #fffeee or 0xffeeee
     */
    public void setStrokeColor(String hexColor) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(hexColor)) {
            // Mirrors setFillColor(String): an empty string is ignored, and the format is left to
            // native code.
            nSetStrokeColorByHexString(mNativeManager, mOwnType.value, mTrackID,hexColor);
        }
    }


    /**
     * 设置文字背景贴纸
     * @param resourcePath
     * @return
     */
    public boolean setBubble(String resourcePath) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(resourcePath)) {
            // Returns the native success flag. A zero manager handle or an empty path also gives
            // false, with no call made.
            return nSetBubble(mNativeManager, mOwnType.value, mTrackID, resourcePath);
        }
        return false;
    }

    /**
     * 移除文字背景贴纸
     */
    public void removeBubble() {
        if (mNativeManager != 0) {
            nRemoveBubble(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    /**
     * 获取Bubble资源
     * @return null if no bubble
     */
    public SXResource getBubbleResource() {
        if (mNativeManager != 0) {
            // Each call wraps the handle in a new SXResource, so two calls give distinct wrapper
            // objects even for the same handle.
            long resource = nBubbleResource(mNativeManager, mOwnType.value, mTrackID);
            if (resource != 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }

    /**
     * Set text style
     * @param resourcePath
     * @return
     */
    public boolean setTextStyle(String resourcePath) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(resourcePath)) {
            // Same pattern as setBubble: returns the native result, or false for a zero manager
            // handle or an empty path.
            return nSetTextStyle(mNativeManager, mOwnType.value, mTrackID,resourcePath);
        }
        return false;
    }

    /**
     * Reset text style
     */
    public void resetTextStyle() {
        if (mNativeManager != 0) {
            nResetTextStyle(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    /**
     * Get style resource
     * @return null when no style set
     */
    public SXResource getStyleResource() {
        if (mNativeManager != 0) {
            long resource = nStyleResource(mNativeManager, mOwnType.value, mTrackID);
            if (resource != 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }

    /**
     * 添加文字动画
     * @param resPath 动画素材的path
     * @param index //动画索引
     * @return
     */
    @Override
    public SXTextAnimationEffect addTextAnimation(String resPath, int index) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(resPath)) {
            // The index is passed through unchecked, and a 0 handle from native code becomes null.
            long nAnimation = nAddTextAnimation(mNativeManager, mOwnType.value, mTrackID, resPath, index);
            if (nAnimation != 0) {
                return new SXTextAnimationEffect(nAnimation, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    /**
     * 从已有的文字动画上拷贝
     * @param originAnimation 需要拷贝的文字动画实例
     * @param index //动画索引
     * @return null if failed
     */
    @Override
    public SXTextAnimationEffect addTextAnimationByCopy(SXTextAnimationEffect originAnimation, int index) {
        if (mNativeManager != 0 && originAnimation != null) {
            // Copies from the source effect's native handle. The new wrapper carries this track's
            // manager handle and id, whatever track the source came from.
            long nAnimation = nAddTextAnimationByCopy(mNativeManager, mOwnType.value, mTrackID, originAnimation.getNativeEffect(), index);
            if (nAnimation != 0) {
                return new SXTextAnimationEffect(nAnimation, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    /**
     * 移除文字动画
     * @param effectId  effect id
     * @return
     */
    @Override
    public boolean removeTextAnimation(String effectId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(effectId)) {
            // Removal is by effect id string, not by wrapper object. It returns false without a
            // call for a zero manager handle or an empty id.
            return nRemoveTextAnimation(mNativeManager, mOwnType.value, mTrackID, effectId);
        }
        return false;
    }

    /**
     * 获取文字动画
     * @param effectId  effect id
     * @return null if no effect exists according to the id
     */
    @Override
    public SXTextAnimationEffect getTextAnimation(String effectId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(effectId)) {
            // Each lookup builds a new wrapper, so comparing returned effects by identity will not
            // detect the same animation.
            long nAnimation = nGetTextAnimation(mNativeManager, mOwnType.value, mTrackID, effectId);
            if (nAnimation != 0) {
                return new SXTextAnimationEffect(nAnimation, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    /**
     * 获取文字动画数量
     * @return
     */
    @Override
    public int getNumTextAnimations() {
        if (mNativeManager != 0) {
            // 0 is also returned when the manager handle is 0, so a count of 0 does not tell an
            // empty track from a missing manager.
            return nNumTextAnimations(mNativeManager, mOwnType.value, mTrackID);
        }

        return 0;
    }

    /**
     * 获取所有的文字动画列表，包含顺序
     * @return null if no text animation effect
     */
    @Override
    public List<SXTextAnimationEffect> getTextAnimations() {
        // Handles are wrapped in the order native code returns them, which keeps the animation
        // order. A null or empty array gives null, not an empty list.
        long[] nTextAnimations = nGetTextAnimations(mNativeManager, mOwnType.value, mTrackID);
        if (nTextAnimations != null && nTextAnimations.length > 0) {
            List<SXTextAnimationEffect> animations = new ArrayList<>(nTextAnimations.length);
            for (long anim : nTextAnimations) {
                animations.add(new SXTextAnimationEffect(anim, mNativeManager, mTrackID));
            }
            return animations;
        }
        return null;
    }


    /**
     * 设置字体
     * @param fontFamily 字体名称
     */
    public void setFontFamily(String fontFamily) {
        if (mNativeManager != 0) {
            // fontFamily is passed through without a null or empty check, unlike setFontFile.
            nSetFontFamily(mNativeManager, mOwnType.value, mTrackID, fontFamily);
        }
    }

    /**
     * 设置字体风格
     * @param fontStyle
     */
    public void setFontStyle(String fontStyle) {
        if (mNativeManager != 0) {
            nSetFontStyle(mNativeManager, mOwnType.value, mTrackID, fontStyle);
        }
    }


    /**
     * 自适应的时候，字号是否可以增加
     * @param up
     */
    public void setAdaptUpToMaxSize(boolean up) {
        if (mNativeManager != 0) {
            nSetAdaptUpToMaxSize(mNativeManager, mOwnType.value, mTrackID, up);
        }
    }

    /**
     * 设置文本类型
     * @param type
     */
    public void setTextType(TextType type) {
        if (mNativeManager != 0 && type != null) {
            nSetTextType(mNativeManager, mOwnType.value, mTrackID, type.ordinal());
        }
    }

    /**
     * 获取文本类型
     * @return
     */
    public TextType getTextType() {
        if (mNativeManager != 0) {
            int type = nGetTextType(mNativeManager, mOwnType.value, mTrackID);
            // Only 0 maps to LINE; every other native value becomes BOX.
            return (type == 0) ? TextType.LINE : TextType.BOX;
        }
        return TextType.LINE;
    }

    /**
     * 设置文本框宽高
     * @param width 框宽
     * @param height 框高
     */
    public void setBoxSize(int width, int height) {
        if (mNativeManager != 0) {
            // Width and height go to native code without validation; zero or negative sizes are
            // not filtered here, as they are for font size.
            nSetBoxSize(mNativeManager, mOwnType.value, mTrackID, width, height);
        }
    }

    public int getBoxWidth() {
        if (mNativeManager != 0) {
            // Returns 0 with no native call when the manager handle is 0, the same as
            // getBoxHeight.
            return nGetBoxWidth(mNativeManager, mOwnType.value, mTrackID);
        }

        return 0;
    }

    public int getBoxHeight() {
        if (mNativeManager != 0) {
            return nGetBoxHeight(mNativeManager, mOwnType.value, mTrackID);
        }

        return 0;
    }


    //Native
    private static native void nSetFontFamily(long nativeManager, int ownType, String trackID, String fontFamily);
    private static native void  nSetFontStyle(long nativeManager, int ownType, String trackID, String fontStyle);
    private static native void nSetAdaptUpToMaxSize(long nativeManager, int ownType, String trackID, boolean up);
    private static native void nSetBoxSize(long nativeManager, int ownType, String trackID, int width, int height);
    private static native int nGetBoxWidth(long nativeManager, int ownType, String trackID);
    private static native int nGetBoxHeight(long nativeManager, int ownType, String trackID);

    private static native void nSetTextType(long nativeManager, int ownType, String trackID, int type);
    private static native int nGetTextType(long nativeManager, int ownType, String trackID);
}
