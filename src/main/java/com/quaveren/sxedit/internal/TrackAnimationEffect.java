/*
 * Reads and writes the speed, single-cycle duration and resource of a native track animation
 * effect through EffectJni. StickerTrack creates and lists this kind of effect. Each call first
 * checks for a positive native effect handle; without one, speed() returns 1.0,
 * durationOfOneCycle() returns 0.0, the setters do nothing and setResource returns false.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class TrackAnimationEffect extends Effect {

    public TrackAnimationEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.TrackAnimation;
    }

    public float speed() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTrackAnimationSpeed(mNativeEffect);
        }
        return 1.0f;
    }

    public void setSpeed(float value) {
        if (getNativeEffect() > 0) {
            EffectJni.nTrackAnimationSetSpeed(mNativeEffect, value);
        }
    }

    public double durationOfOneCycle() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTrackAnimDurationOfOneCycle(mNativeEffect);
        }
        return 0.0;
    }

    public void setDurationOfOneCycle(double value) {
        if (getNativeEffect() > 0) {
            EffectJni.nTrackAnimSetDurationOfOneCycle(mNativeEffect, value);
        }
    }

    public boolean setResource(String resourcePath) {
        // A null or empty path also yields false; otherwise the result is whatever the native call
        // returns.
        if (getNativeEffect() > 0 && !TextUtils.isEmpty(resourcePath)) {
            return EffectJni.nSetTrackAnimationResource(mNativeEffect, resourcePath);
        }
        return false;
    }
}
