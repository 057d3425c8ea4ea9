/*
 * Forwards blend mode, volume, pitch, crop and effect calls for one media track to TrackJni,
 * addressing the track by the inherited manager handle and track id. Effect methods come in four
 * kinds (filters, animations, video effects, color adjustments), each with add from a path, add by
 * copying another effect's handle, remove by effect id and list. Every effect it creates or lists
 * is wrapped with this track's id. The add and remove methods and hasTransition check the manager
 * handle, and string arguments where they take one, while the setters, getters and list methods
 * call native code directly.
 */
package com.quaveren.sxedit.internal;

import android.graphics.Matrix;
import android.text.TextUtils;

import com.quaveren.sxedit.track.SXTrack;

import java.util.ArrayList;
import java.util.List;

public class MediaTrack extends Track {
    public MediaTrack(long trackPtr) {
        super(trackPtr);
    }

    @Override
    public int type() {
        return SXTrack.SX_TRACK_TYPE_MEDIA;
    }

    public void setBlendMode(SXTrack.SXBlendMode mode) {
        // Sends the enum's numeric value; blendMode() maps the stored code back to a constant.
        TrackJni.nSetBlendMode(mNativeManager, mTrackID, mode.value);
    }

    public SXTrack.SXBlendMode blendMode() {
        // Native code returns the numeric mode code, matched below against each enum constant's
        // value.
        int mode = TrackJni.nBlendMod(mNativeManager, mTrackID);
        for(SXTrack.SXBlendMode blendMode : SXTrack.SXBlendMode.values()) {
            if(blendMode.value == mode) {
                return blendMode;
            }
        }

        // A code that matches no constant falls back to Normal.
        return SXTrack.SXBlendMode.Normal;
    }

    public String getFilePath() {
        return TrackJni.nGetFilePath(mNativeManager, mTrackID);
    }

    public double resourceDuration() {
        return TrackJni.nResourceDuration(mNativeManager, mTrackID);
    }

    public boolean isStaticImage() {
        return TrackJni.nIsStaticImage(mNativeManager, mTrackID);
    }

    public float getVolume() {
        return TrackJni.nGetVolume(mNativeManager, mTrackID);
    }

    public void setVolume(float volume) {
        TrackJni.nSetVolume(mNativeManager, mTrackID, volume);
    }

    public float getPitch() {
        return TrackJni.nGetPitch(mNativeManager, mTrackID);
    }

    public void setPitch(float pitch) {
        TrackJni.nSetPitch(mNativeManager, mTrackID, pitch);
    }

    /**
     * matrix must not be null; its 9 values are copied in Android's row-major 3×3 order (scale X,
     * skew X, translate X, then the second and third rows) and passed with the target size.
     */
    public void cropMediaWithSize(int width, int height, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        TrackJni.nCropMedia(mNativeManager, mTrackID, width, height, values);
    }

    public boolean inMainTrackGroup() {
        return TrackJni.nInMainGroup(mNativeManager, mTrackID);
    }

    public boolean hasTransition() {
        // Without a positive manager handle or a non-empty track id this returns false rather than
        // asking native code.
        if(mNativeManager > 0 && !TextUtils.isEmpty(mTrackID)) {
            return TrackJni.nHasTransition(mNativeManager, mTrackID);
        }

        return false;
    }

    public FilterEffect addFilter(String filterPath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(filterPath)) {
            // A non-positive handle from native code means the filter was not added, giving null.
            long nEffect = TrackJni.nAddFilter(mNativeManager, mTrackID, filterPath);
            if(nEffect > 0) {
                return new FilterEffect(nEffect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    /**
     * Copies from the source effect's native handle onto this track; a null source or one without
     * a positive handle gives null.
     */
    public FilterEffect addFilterByCopy(FilterEffect filterEffect) {
        if(mNativeManager > 0
                && filterEffect != null
                && filterEffect.getNativeEffect() > 0) {
            long effect = TrackJni.nAddFilterByCopy(mNativeManager, mTrackID, filterEffect.mNativeEffect);
            if(effect > 0) {
                return new FilterEffect(effect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public boolean removeFilter(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackJni.nRemoveFilter(mNativeManager, mTrackID, effectId);
        }

        return false;
    }

    /**
     * Returns null, not an empty list, when native code reports no filters; the other list methods
     * below follow the same rule.
     */
    public List<FilterEffect> getFilters() {
        long[] nEffects = TrackJni.nGetFilters(mNativeManager, mTrackID);
        if(nEffects != null && nEffects.length > 0) {
            List<FilterEffect> effects = new ArrayList<>(nEffects.length);
            for(long nEffect : nEffects) {
                effects.add(new FilterEffect(nEffect, mNativeManager, mTrackID));
            }

            return effects;
        }

        return null;
    }

    /**
     * Same path as addFilter: a positive handle from TrackJni becomes a wrapper tied to this track
     * id, anything else gives null.
     */
    public AnimationEffect addAnimation(String animationPath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(animationPath)) {
            long nEffect = TrackJni.nAddAnimation(mNativeManager, mTrackID, animationPath);
            if(nEffect > 0) {
                return new AnimationEffect(nEffect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public AnimationEffect addAnimationByCopy(AnimationEffect animationEffect) {
        if(mNativeManager > 0 && animationEffect != null && animationEffect.getNativeEffect() > 0) {
            long nEffect = TrackJni.nAddAnimationByCopy(mNativeManager, mTrackID, animationEffect.mNativeEffect);
            if(nEffect > 0) {
                return new AnimationEffect(nEffect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public boolean removeAnimation(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackJni.nRemoveAnimation(mNativeManager, mTrackID, effectId);
        }

        return false;
    }

    public List<AnimationEffect> getAnimations() {
        long[] nEffects = TrackJni.nGetAnimations(mNativeManager, mTrackID);
        if(nEffects != null && nEffects.length > 0) {
            List<AnimationEffect> effects = new ArrayList<>(nEffects.length);
            for(long nEffect : nEffects) {
                effects.add(new AnimationEffect(nEffect, mNativeManager, mTrackID));
            }

            return effects;
        }

        return null;
    }

    /**
     * Video effects follow the same add, copy, remove and list pattern as filters and animations,
     * through the video effect entry points of TrackJni.
     */
    public VideoEffect addVideoEffect(String videoEffectPath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(videoEffectPath)) {
            long nEffect = TrackJni.nAddVideoEffect(mNativeManager, mTrackID, videoEffectPath);
            if(nEffect > 0) {
                return new VideoEffect(nEffect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public VideoEffect addVideoEffectByCopy(VideoEffect videoEffect) {
        if(mNativeManager > 0 && videoEffect != null && videoEffect.getNativeEffect() > 0) {
            long nEffect = TrackJni.nAddVideoEffectByCopy(mNativeManager, mTrackID, videoEffect.mNativeEffect);
            if(nEffect > 0) {
                return new VideoEffect(nEffect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public boolean removeVideoEffect(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackJni.nRemoveVideoEffect(mNativeManager, mTrackID, effectId);
        }

        return false;
    }

    public List<VideoEffect> getVideoEffects() {
        long[] nEffects = TrackJni.nGetVideoEffects(mNativeManager, mTrackID);
        if(nEffects != null && nEffects.length > 0) {
            List<VideoEffect> effects = new ArrayList<>(nEffects.length);
            for(long nEffect : nEffects) {
                effects.add(new VideoEffect(nEffect, mNativeManager, mTrackID));
            }

            return effects;
        }

        return null;
    }

    /**
     * Takes no path, so only the manager handle is checked before asking native code for a new
     * color adjustment.
     */
    public ColorAdjustEffect addColorAdjust() {
        if(mNativeManager > 0) {
            long effect = TrackJni.nAddColorAdjust(mNativeManager, mTrackID);
            if(effect > 0) {
                return new ColorAdjustEffect(effect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public ColorAdjustEffect addColorAdjustByCopy(ColorAdjustEffect colorAdjustEffect) {
        if(mNativeManager > 0 && colorAdjustEffect != null && colorAdjustEffect.getNativeEffect() > 0) {
            long effect = TrackJni.nAddColorAdjustByCopy(mNativeManager, mTrackID, colorAdjustEffect.mNativeEffect);
            if(effect > 0) {
                return new ColorAdjustEffect(effect, mNativeManager, mTrackID);
            }
        }

        return null;
    }

    public boolean removeColorAdjust(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackJni.nRemoveColorAdjust(mNativeManager, mTrackID, effectId);
        }

        return false;
    }

    public List<ColorAdjustEffect> getColorAdjusts() {
        long[] nEffects = TrackJni.nGetColorAdjusts(mNativeManager, mTrackID);
        if(nEffects != null && nEffects.length > 0) {
            List<ColorAdjustEffect> effects = new ArrayList<>(nEffects.length);
            for(long nEffect : nEffects) {
                effects.add(new ColorAdjustEffect(nEffect, mNativeManager, mTrackID));
            }

            return effects;
        }

        return null;
    }
}
