/*
 * Filter-kind effect whose alpha and resource calls go through EffectJni, each only while the
 * native effect handle is positive.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class FilterEffect extends Effect {
    public FilterEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.Filter;
    }

    public void setAlpha(float alpha) {
        if (getNativeEffect() > 0) {
            EffectJni.nFilterSetAlpha(mNativeEffect, alpha);
        }
    }

    public float alpha() {
        if (getNativeEffect() > 0) {
            return EffectJni.nFilterGetAlpha(mNativeEffect);
        }

        // Without a positive handle the alpha reads as 1.0 instead of calling native code.
        return 1.0f;
    }

    /**
     * A null or empty path or a missing handle returns false without a native call; otherwise the
     * native result is returned as is.
     */
    public boolean setResource(String resourcePath) {
        if (getNativeEffect() > 0
                && !TextUtils.isEmpty(resourcePath)) {
            return EffectJni.nSetFilterResource(mNativeEffect, resourcePath);
        }

        return false;
    }
}
