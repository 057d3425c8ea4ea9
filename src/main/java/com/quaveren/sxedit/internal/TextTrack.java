/*
 * Wraps a text track held by the native edit manager and reads and writes its properties through
 * TrackJni by manager handle and track ID: content, stroke, font, tracking, direction, alignment,
 * colors, bubble, text style and text animations. Enum properties cross the native boundary as
 * ordinals. Integer colors are split into red, green and blue floats in 0..1 before they are
 * passed on. Most setters skip the native call when the manager handle is not positive or the
 * value is outside the range they accept.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.track.SXTextTrack;
import com.quaveren.sxedit.track.SXTrack;

import java.util.ArrayList;
import java.util.List;

public class TextTrack extends Track {
    public TextTrack(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public int type() {
        return SXTrack.SX_TRACK_TYPE_TEXT;
    }

    public String content() {
        // Reads straight from the native layer, with no manager-handle check.
        return TrackJni.nContent(mNativeManager, mTrackID);
    }

    public void setContent(String value) {
        // A null content becomes the empty string, so any string passed to the native layer is
        // non-null.
        if (value == null) value = "";
        if (mNativeManager > 0) {
            TrackJni.nSetContent(mNativeManager, mTrackID, value);
        }
    }

    public float strokeWidth() {
        return TrackJni.nStrokeWidth(mNativeManager, mTrackID);
    }

    public void setStrokeWidth(float value) {
        // Negative widths are dropped without error; zero is accepted.
        if (mNativeManager > 0 && value >= 0) {
            TrackJni.nSetStrokeWidth(mNativeManager, mTrackID, value);
        }
    }

    public float fontSize() {
        return TrackJni.nFontSize(mNativeManager, mTrackID);
    }

    public void setFontSize(float value) {
        // Only strictly positive sizes reach the native layer; zero and negative values are
        // dropped without error.
        if (mNativeManager > 0 && value > 0) {
            TrackJni.nSetFontSize(mNativeManager, mTrackID, value);
        }
    }

    public int tracking() {
        return TrackJni.nTracking(mNativeManager, mTrackID);
    }

    public void setTracking(int value) {
        // Negative tracking values are ignored; zero is allowed.
        if (mNativeManager > 0 && value >= 0) {
            TrackJni.nSetTracking(mNativeManager, mTrackID, value);
        }
    }

    public String fontFile() {
        if (mNativeManager > 0) {
            return TrackJni.nFontFile(mNativeManager, mTrackID);
        }
        return null;
    }

    public void setFontFile(String file) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(file)) {
            TrackJni.nSetFontFile(mNativeManager, mTrackID, file);
        }
    }

    public SXTextTrack.SXStrokeStyle strokeStyle() {
        // Maps the native integer to the enum constant with the same ordinal. A value that matches
        // no constant, such as one past the last, falls back to FillOverStroke.
        int value = TrackJni.nStrokeStyle(mNativeManager, mTrackID);
        SXTextTrack.SXStrokeStyle[] styles = SXTextTrack.SXStrokeStyle.values();
        for (SXTextTrack.SXStrokeStyle style : styles) {
            if (style.ordinal() == value) return style;
        }
        return SXTextTrack.SXStrokeStyle.FillOverStroke;
    }

    public void setStrokeStyle(SXTextTrack.SXStrokeStyle value) {
        if (mNativeManager > 0 && value != null) {
            // The ordinal is the value sent to the native layer, so reordering SXStrokeStyle
            // constants changes what native code receives.
            TrackJni.nSetStrokeStyle(mNativeManager, mTrackID, value.ordinal());
        }
    }

    public SXTextTrack.SXTextDirectionType direction() {
        // Uses the same ordinal lookup as strokeStyle, with Horizontal as the fallback for
        // unmatched values.
        int value = TrackJni.nDirection(mNativeManager, mTrackID);
        SXTextTrack.SXTextDirectionType[] types = SXTextTrack.SXTextDirectionType.values();
        for (SXTextTrack.SXTextDirectionType type : types) {
            if (type.ordinal() == value) return type;
        }
        return SXTextTrack.SXTextDirectionType.Horizontal;
    }

    public void setDirection(SXTextTrack.SXTextDirectionType value) {
        if (mNativeManager > 0 && value != null) {
            TrackJni.nSetDirection(mNativeManager, mTrackID, value.ordinal());
        }
    }

    public SXTextTrack.SXTextAlignmentType alignment() {
        if (mNativeManager > 0) {
            // Indexes values() directly, so the native result must be a valid ordinal of
            // SXTextAlignmentType; an out-of-range value throws ArrayIndexOutOfBoundsException.
            int type = TrackJni.nAlignment(mNativeManager, mTrackID);
            return SXTextTrack.SXTextAlignmentType.values()[type];
        }
        return SXTextTrack.SXTextAlignmentType.Left;
    }

    public void setAlignment(SXTextTrack.SXTextAlignmentType value) {
        if (mNativeManager > 0 && value != null) {
            TrackJni.nSetAlignment(mNativeManager, mTrackID, value.ordinal());
        }
    }

    /**
     * 设置文字填充颜色
     *
     * @param r float 0~1
     * @param g float 0~1
     * @param b float 0~1
     */
    public void setFillColor(float r, float g, float b) {
        if (mNativeManager > 0) {
            TrackJni.nSetFillColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * 设置文字填充颜色
     *
     * @param color 0x00RRGGBB
     */
    public void setFillColor(int color) {
        if (mNativeManager > 0) {
            // Example: 0x00FF8000 gives r = 255/255 = 1.0, g = 0x80/255 ≈ 0.502 and b = 0. The top
            // byte is masked away, so any alpha bits are ignored.
            float r = ((color >> 16) & 0xff) / 255.0f;
            float g = ((color >> 8) & 0xff) / 255.0f;
            float b = (color & 0xff) / 255.0f;
            TrackJni.nSetFillColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * 设置文字描边颜色
     *
     * @param r float 0~1
     * @param g float 0~1
     * @param b float 0~1
     */
    public void setStrokeColor(float r, float g, float b) {
        if (mNativeManager > 0) {
            TrackJni.nSetStrokeColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * 设置文字描边颜色
     *
     * @param color 0x00RRGGBB
     */
    public void setStrokeColor(int color) {
        if (mNativeManager > 0) {
            // Splits the color into channels the same way as setFillColor(int); only the low 24
            // bits matter.
            float r = ((color >> 16) & 0xff) / 255.0f;
            float g = ((color >> 8) & 0xff) / 255.0f;
            float b = (color & 0xff) / 255.0f;
            TrackJni.nSetStrokeColor(mNativeManager, mTrackID, r, g, b);
        }
    }

    /**
     * 添加文字效果
     */
    public TextAnimationEffect addTextAnimation(String path) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            // A positive handle is wrapped in an effect bound to this track's manager and ID; a
            // non-positive handle, a missing manager or an empty path gives null.
            long effect = TrackJni.nAddTextAnimation(mNativeManager, mTrackID, path);
            if (effect > 0) {
                return new TextAnimationEffect(effect, mNativeManager, mTrackID);
            }
        }
        return null;
    }

    /**
     * 设置气泡
     *
     * @param resourcePath 气泡资源路径
     * @return false
     */
    public boolean setBubble(String resourcePath) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            TrackJni.nSetBubble(mNativeManager, mTrackID, resourcePath);
        }
        return false;
    }

    /**
     * 移除气泡
     */
    public void removeBubble() {
        if (mNativeManager > 0) {
            TrackJni.nRemoveBubble(mNativeManager, mTrackID);
        }
    }

    /**
     * 气泡资源路径
     *
     * @return null if no bubble effect
     */
    public String bubbleResourcePath() {
        if (mNativeManager > 0) {
            return TrackJni.nBubbleResourcePath(mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * 设置文字样式
     *
     * @param resourcePath 文字样式资源路径
     * @return false if fail
     */
    public boolean setTextStyle(String resourcePath) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            // The boolean comes straight from the native layer; a null or empty path returns false
            // without a native call.
            return TrackJni.nSetTextStyle(mNativeManager, mTrackID, resourcePath);
        }
        return false;
    }

    /**
     * 重置文字样式
     */
    public void resetTextStyle() {
        if (mNativeManager > 0) {
            TrackJni.nResetTextStyle(mNativeManager, mTrackID);
        }
    }

    /**
     * 文字样式资源路径
     *
     * @return null if no style
     */
    public String styleResourcePath() {
        if (mNativeManager > 0) {
            return TrackJni.nStyleResourcePath(mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * 移除文字效果
     *
     * @param animationId 效果ID
     */
    public void removeTextAnimation(String animationId) {
        // Null or empty IDs are ignored without a native call.
        if (mNativeManager > 0 && !TextUtils.isEmpty(animationId)) {
            TrackJni.nRemoveTextAnimation(mNativeManager, mTrackID, animationId);
        }
    }

    /**
     * 获取文字效果
     */
    public List<TextAnimationEffect> getTextAnimations() {
        // Returns null, not an empty list, when the native call yields null or an empty array.
        // Each handle is wrapped in a new TextAnimationEffect, so repeated calls return distinct
        // wrapper objects.
        long[] nAnims = TrackJni.nGetTextAnimations(mNativeManager, mTrackID);
        if (nAnims != null && nAnims.length > 0) {
            List<TextAnimationEffect> anims = new ArrayList<>(nAnims.length);
            for (long nAnim : nAnims) {
                anims.add(new TextAnimationEffect(nAnim, mNativeManager, mTrackID));
            }
            return anims;
        }
        return null;
    }
}
