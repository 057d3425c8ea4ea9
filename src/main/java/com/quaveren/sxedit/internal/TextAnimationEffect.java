/*
 * Reads and writes the speed, single-cycle duration and resource of a native text animation effect
 * through EffectJni, and each call first checks for a positive native effect handle. Without one,
 * speed() returns 1.0, durationOfOneCycle() returns 0.0, the setters do nothing and setResource
 * returns false.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class TextAnimationEffect extends Effect {

    public TextAnimationEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.TextAnimation;
    }

    public float speed() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTextAnimationSpeed(mNativeEffect);
        }
        return 1.0f;
    }

    public void setSpeed(float value) {
        if (getNativeEffect() > 0) {
            EffectJni.nTextAnimationSetSpeed(mNativeEffect, value);
        }
    }

    public double durationOfOneCycle() {
        if (getNativeEffect() > 0) {
            return EffectJni.nTextAnimDurationOfOneCycle(mNativeEffect);
        }
        return 0.0;
    }

    public void setDurationOfOneCycle(double value) {
        if (getNativeEffect() > 0) {
            EffectJni.nTextAnimSetDurationOfOneCycle(mNativeEffect, value);
        }
    }

    public boolean setResource(String resourcePath) {
        // A null or empty path also yields false without a native call; otherwise the native
        // result is returned as is.
        if (getNativeEffect() > 0 && !TextUtils.isEmpty(resourcePath)) {
            return EffectJni.nSetTextAnimationResource(mNativeEffect, resourcePath);
        }
        return false;
    }
}
