/*
 * An animation effect bound to a native effect handle, with the handle, manager and track id held
 * by the Effect superclass. Each accessor checks getNativeEffect() > 0 first and forwards to
 * EffectJni only then. Without a handle, reads return neutral defaults and writes are dropped.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class AnimationEffect extends Effect {
    public AnimationEffect(long nativeEffect, long nativeManager, String trackId) {
        super(nativeEffect, nativeManager, trackId);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.Animation;
    }

    public float speed() {
        if (getNativeEffect() > 0) {
            return EffectJni.nAnimationGetSpeed(mNativeEffect);
        }else {
            // With no handle the speed reads as 1.0, unlike durationOfOneCycle, which falls back
            // to 0.
            return 1.0f;
        }
    }

    public void setSpeed(float speed) {
        if (getNativeEffect() > 0) {
            EffectJni.nAnimationSetSpeed(mNativeEffect, speed);
        }
    }

    public double durationOfOneCycle() {
        if (getNativeEffect() > 0) {
            return EffectJni.nAnimationDurationOfOneCycle(mNativeEffect);
        }else {
            return 0;
        }
    }

    public void setDurationOfOneCycle(double duration) {
        if (getNativeEffect() > 0) {
            EffectJni.nAnimationSetDurationOfOneCycle(mNativeEffect, duration);
        }
    }

    public boolean setResource(String path) {
        if (getNativeEffect() > 0) {
            // TextUtils.isEmpty is true for null as well as a zero-length string, so neither
            // reaches native code and both return false.
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            return EffectJni.nSetAnimationResource(mNativeEffect, path);
        }else {
            return false;
        }
    }
}
