/*
 * SXMediaTrack is the track subclass for the media type flag and implements the filter, animation,
 * video-effect and color-adjust delegate interfaces. As written, its media queries return fixed
 * values: an empty path, false, zero duration and zero volume. Every delegate method returns null
 * or false without touching native state. Only the blend mode is kept, in a plain Java field that
 * this class never sends to the native side.
 */
package com.quaveren.sxedit.track;

import android.graphics.Matrix;

import com.quaveren.sxedit.effect.SXAnimationEffect;
import com.quaveren.sxedit.effect.SXColorAdjustEffect;
import com.quaveren.sxedit.effect.SXFilterEffect;
import com.quaveren.sxedit.effect.SXVideoEffect;
import com.quaveren.sxedit.track.delegate.SXAnimationDelegate;
import com.quaveren.sxedit.track.delegate.SXColorEffectDelegate;
import com.quaveren.sxedit.track.delegate.SXFilterDelegate;
import com.quaveren.sxedit.track.delegate.SXVideoEffectDelegate;

import java.util.List;

public class SXMediaTrack extends SXTrack implements SXFilterDelegate, SXAnimationDelegate, SXVideoEffectDelegate, SXColorEffectDelegate {

    /**
     * Package-private: instances come from SXTrack.newTrack when the native type is
     * SX_TRACK_TYPE_MEDIA.
     */
    SXMediaTrack(long nativeManager, long nativeTrack){
        super(nativeManager, nativeTrack);
    }

    @Override
    public int type() {
        return SXTrack.SX_TRACK_TYPE_MEDIA;
    }

    /**
     * Returns an empty string here, with no native lookup.
     */
    public String getFilePath() {
        return "";
    };
    public boolean isStaticImage() {
        return false;
    };
    public double resourceDuration() {
        return 0.00;
    };
    /**
     * setVolume and cropMediaWithSize have empty bodies, so calling them changes nothing.
     */
    public void setVolume(float volume) {};
    public float getVolume() {
        return 0.0f;
    };
    public void cropMediaWithSize(int outputSize, int destSize, Matrix transformMatrix) {};
    /**
     * Starts null, so getBlendMode returns null until setBlendMode is called, and the value lives
     * only in this Java object.
     */
    private SXBlendMode blendMode;

    public SXBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(SXBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    public SXAnimationEffect addAnimation(String animationPath) {
        return null;
    }

    @Override
    public SXAnimationEffect addAnimationByCopy(SXAnimationEffect animationEffect) {
        return null;
    }

    @Override
    public boolean removeAnimation(String animationID) {
        return false;
    }

    /**
     * The list getters return null rather than an empty list, so iterating the result without a
     * check throws NullPointerException.
     */
    @Override
    public List<SXAnimationEffect> getAnimations() {
        return null;
    }

    @Override
    public SXColorAdjustEffect addColorAdjust() {
        return null;
    }

    @Override
    public SXColorAdjustEffect addColorAdjustByCopy(SXColorAdjustEffect colorAdjustEffect) {
        return null;
    }

    @Override
    public boolean removeColorAdjust(String colorAdjustID) {
        return false;
    }

    @Override
    public List<SXColorAdjustEffect> getColorAdjusts() {
        return null;
    }

    @Override
    public SXFilterEffect addFilter(String filterPath) {
        return null;
    }

    @Override
    public SXFilterEffect addFilterByCopy(SXFilterEffect filterEffect) {
        return null;
    }

    @Override
    public boolean removeFilter(String filterID) {
        return false;
    }

    @Override
    public List<SXFilterEffect> getFilters() {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffect(String videoEffectPath) {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect videoEffect) {
        return null;
    }

    @Override
    public boolean removeVideoEffect(String videoEffectID) {
        return false;
    }

    @Override
    public List<SXVideoEffect> getVideoEffects() {
        return null;
    }
}
