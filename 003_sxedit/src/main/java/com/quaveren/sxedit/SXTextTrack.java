/*
 * Exposes a text track's content, font, stroke, fill, alignment, bubble, style and text animations
 * through native calls keyed by the manager handle, the owner type value and the track ID. Setters
 * skip the native call when the manager handle is not positive or the argument fails a range, null
 * or empty check, so rejected input is dropped silently. Enum getters map the native int back to a
 * constant by ordinal. Resource and animation getters wrap positive native handles in new Java
 * objects on each call and return null otherwise.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.delegate.SXTextAnimationDelegate;
import com.quaveren.sxedit.types.SXTextAlignmentType;
import com.quaveren.sxedit.types.SXTextDirectionType;
import com.quaveren.sxedit.types.SXTextStrokeStyle;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SXTextTrack extends SXRenderTrack implements SXTextAnimationDelegate {
    
    public SXTextTrack(long nativeTrack, long nativeManager, SXTrack.SXTrackOwnerType ownType) {
        super(nativeTrack, nativeManager, ownType);
        mTrackType = SX_TRACK_TYPE_TEXT;
    }
    
    public String getContent() {
        return nContent(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setContent(String content) {
        // Null is replaced by an empty string so native code never receives null; passing null or
        // "" clears the text.
        if(content == null) {
            content = "";
        }
        if(mNativeManager > 0) {
            nSetContent(mNativeManager, mOwnType.value, mTrackID, content);
        }
    }

    public float getStrokeWidth() {
        return nStrokeWidth(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Negative widths are ignored; zero is accepted.
        if(mNativeManager > 0 && strokeWidth >= 0) {
            nSetStrokeWidth(mNativeManager, mOwnType.value, mTrackID, strokeWidth);
        }
    }

    public float getFontSize() {
        return nFontSize(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setFontSize(float fontSize) {
        // Font size must be strictly positive; zero and negative values are ignored.
        if(mNativeManager > 0 && fontSize > 0) {
            nSetFontSize(mNativeManager, mOwnType.value, mTrackID, fontSize);
        }
    }

    public int getTracking() {
        return nTracking(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setTracking(int tracking) {
        // Negative tracking is ignored; zero and above pass through unchanged.
        if(mNativeManager > 0 && tracking >= 0) {
            nSetTracking(mNativeManager, mOwnType.value, mTrackID, tracking);
        }
    }

    public String getFontFile() {
        if(mNativeManager > 0) {
            return nFontFile(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    public void setFontFile(String fontFile) {
        // A path that TextUtils.isEmpty reports as empty is ignored, leaving the current font as
        // it was.
        if(mNativeManager > 0 && !TextUtils.isEmpty(fontFile)) {
            nSetFontFile(mNativeManager, mOwnType.value, mTrackID, fontFile);
        }
    }

    public SXTextStrokeStyle getStrokeStyle() {
        int style = nStrokeStyle(mNativeManager, mOwnType.value, mTrackID);
        // Linear search by ordinal. A native value with no matching constant falls back to
        // FillOverStroke instead of throwing.
        for(SXTextStrokeStyle type : SXTextStrokeStyle.values()) {
            if(type.ordinal() == style) {
                return type;
            }
        }
        return SXTextStrokeStyle.FillOverStroke;
    }

    public void setStrokeStyle(SXTextStrokeStyle style) {
        if(mNativeManager > 0 && style != null) {
            // The ordinal is sent, so the enum's declaration order must stay in step with the
            // native numbering that getStrokeStyle() maps back.
            nSetStrokeStyle(mNativeManager, mOwnType.value, mTrackID, style.ordinal());
        }
    }

    public SXTextDirectionType getDirection() {
        int direction = nTextDirection(mNativeManager, mOwnType.value, mTrackID);
        // Same lookup as getStrokeStyle(), falling back to HORIZONTAL for unmatched values.
        for(SXTextDirectionType type : SXTextDirectionType.values()) {
            if(type.ordinal() == direction) {
                return type;
            }
        }
        return SXTextDirectionType.HORIZONTAL;
    }

    public void setDirection(SXTextDirectionType direction) {
        if(mNativeManager > 0 && direction != null) {
            nSetTextDirection(mNativeManager, mOwnType.value, mTrackID, direction.ordinal());
        }
    }

    public SXTextAlignmentType getAlignment() {
        if(mNativeManager > 0) {
            int alignment = nAlignment(mNativeManager, mOwnType.value, mTrackID);
            // Unlike the stroke style and direction getters, this indexes the constants directly,
            // so the native value must lie within the enum's ordinal range.
            return SXTextAlignmentType.values()[alignment];
        }
        return SXTextAlignmentType.LEFT;
    }

    public void setAlignment(SXTextAlignmentType type) {
        if(mNativeManager > 0 && type != null) {
            nSetAlignment(mNativeManager, mOwnType.value, mTrackID, type.ordinal());
        }
    }

    public void setFillColor(float r, float g, float b) {
        if(mNativeManager > 0) {
            nSetFillColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    public void setFillColor(int color) {
        if(mNativeManager > 0) {
            // Takes the low three bytes of a packed RGB int and scales each to 0..1; the top byte
            // is ignored. For 0xFF3366CC: r = 0x33/255 = 0.2, g = 0x66/255 = 0.4, b = 0xCC/255 =
            // 0.8.
            float r = ((color >> 16) & 0xFF) / 255.0f;
            float g = ((color >> 8) & 0xFF) / 255.0f;
            float b = (color & 0xFF) / 255.0f;
            nSetFillColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    public void setFillColor(String hexColorString) {
        if(mNativeManager > 0) {
            // The string goes to native code as is, with no null or format check on the Java side.
            nSetFillColorByHexString(mNativeManager, mOwnType.value, mTrackID, hexColorString);
        }
    }

    public void setStrokeColor(float r, float g, float b) {
        if(mNativeManager > 0) {
            nSetStrokeColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    public void setStrokeColor(int color) {
        if(mNativeManager > 0) {
            // Same unpacking as setFillColor(int); the top byte has no effect on the stroke.
            float r = ((color >> 16) & 0xFF) / 255.0f;
            float g = ((color >> 8) & 0xFF) / 255.0f;
            float b = (color & 0xFF) / 255.0f;
            nSetStrokeColor(mNativeManager, mOwnType.value, mTrackID, r, g, b);
        }
    }

    public void setStrokeColor(String hexColorString) {
        if(mNativeManager > 0) {
            nSetStrokeColorByHexString(mNativeManager, mOwnType.value, mTrackID, hexColorString);
        }
    }

    public boolean setBubble(String bubblePath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(bubblePath)) {
            // Returns the native result, or false without any call when the manager handle or the
            // path is rejected.
            return nSetBubble(mNativeManager, mOwnType.value, mTrackID, bubblePath);
        }
        return false;
    }

    public void removeBubble() {
        if(mNativeManager > 0) {
            nRemoveBubble(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    public SXResource getBubbleResource() {
        if(mNativeManager > 0) {
            long resource = nBubbleResource(mNativeManager, mOwnType.value, mTrackID);
            if(resource > 0) {
                // Non-owning wrapper, so destroy() on it leaves the bubble resource held by the
                // track.
                return new SXResource(resource);
            }
        }
        return null;
    }

    public boolean setTextStyle(String stylePath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(stylePath)) {
            return nSetTextStyle(mNativeManager, mOwnType.value, mTrackID, stylePath);
        }
        return false;
    }

    public void resetTextStyle() {
        if(mNativeManager > 0) {
            nResetTextStyle(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    public SXResource getStyleResource() {
        if(mNativeManager > 0) {
            long resource = nStyleResource(mNativeManager, mOwnType.value, mTrackID);
            if(resource > 0) {
                // Non-owning wrapper, like the one for the bubble resource.
                return new SXResource(resource);
            }
        }
        return null;
    }

    @Override
    public SXTextAnimationEffect addTextAnimation(String textAnimationPath, int index) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(textAnimationPath)) {
            // The index is passed to native code unchanged. A returned handle that is not positive
            // means the add failed and yields null.
            long nTextAnimation = nAddTextAnimation(mNativeManager, mOwnType.value, mTrackID, textAnimationPath, index);
            if(nTextAnimation > 0) {
                return new SXTextAnimationEffect(nTextAnimation, mNativeManager, mTrackID);
            }
        }
        return null;
    }

    @Override
    public SXTextAnimationEffect addTextAnimationByCopy(SXTextAnimationEffect textAnimation, int index) {
        if(mNativeManager > 0 && textAnimation != null) {
            // Copies the given effect into this track at the index, by its native handle, and
            // returns a new wrapper for the copy.
            long nEffect = nAddTextAnimationByCopy(mNativeManager, mOwnType.value, mTrackID, textAnimation.getNativeEffect(), index);
            if(nEffect > 0) {
                return new SXTextAnimationEffect(nEffect, mNativeManager, mTrackID);
            }
        }
        return null;
    }

    @Override
    public boolean removeTextAnimation(String textAnimationId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(textAnimationId)) {
            return nRemoveTextAnimation(mNativeManager, mOwnType.value, mTrackID, textAnimationId);
        }
        return false;
    }

    @Override
    public SXTextAnimationEffect getTextAnimation(String textAnimationId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(textAnimationId)) {
            long nTextAnimation = nGetTextAnimation(mNativeManager, mOwnType.value, mTrackID, textAnimationId);
            if(nTextAnimation > 0) {
                // Each call builds a new wrapper, so two lookups of the same ID give distinct Java
                // objects over one handle.
                return new SXTextAnimationEffect(nTextAnimation, mNativeManager, mTrackID);
            }
        }
        return null;
    }

    @Override
    public int getNumTextAnimations() {
        if(mNativeManager > 0) {
            // Returns zero when there is no manager handle.
            return nNumTextAnimations(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    @Override
    public List<SXTextAnimationEffect> getTextAnimations() {
        long[] nTextAnimations = nGetTextAnimations(mNativeManager, mOwnType.value, mTrackID);
        // A null or empty native array yields null rather than an empty list, so callers must
        // check for null before iterating.
        if(nTextAnimations != null && nTextAnimations.length > 0) {
            List<SXTextAnimationEffect> textAnimations = new ArrayList<SXTextAnimationEffect>(nTextAnimations.length);
            for(long nTextAnimation : nTextAnimations) {
                textAnimations.add(new SXTextAnimationEffect(nTextAnimation, mNativeManager, mTrackID));
            }
            return  textAnimations;
        }
        return null;
    }
}
