/*
 * A colour-adjust effect bound to a native effect handle. Each setting is named to native code by
 * its enum bit value. Per-effect reads and writes run only while getNativeEffect() is positive;
 * otherwise reads return 0 and writes and reset are dropped. The value range query is static and
 * needs no handle.
 */
package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.effect.SXColorAdjustEffect;
import com.quaveren.sxedit.effect.SXEffect;

public class ColorAdjustEffect extends Effect {
    public ColorAdjustEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    /**
     * Needs no effect handle because the range depends only on the setting. It comes back from
     * native as a float array keyed by the setting's bit, for example 4 for Saturation.
     */
    static public float[] getValueRangeForColorSetting(SXColorAdjustEffect.SXColorSettings colorSetting) {
        return EffectJni.nGetValueRangeForColorSetting(colorSetting.nValue);
    }

    public float getValueForSetting(SXColorAdjustEffect.SXColorSettings colorSetting) {
        if (getNativeEffect() > 0) {
            return EffectJni.nGetValueForColorSetting(mNativeEffect, colorSetting.nValue);
        }else {
            // With no handle this returns 0, the same value a setting at zero would give, so
            // callers cannot tell the two cases apart from this result.
            return 0;
        }
    }

    public void setValue(SXColorAdjustEffect.SXColorSettings colorSetting, float value) {
        if (getNativeEffect() > 0) {
            EffectJni.nColorEffectSetValue(mNativeEffect,  colorSetting.nValue, value);
        }
    }

    public void reset() {
        if (getNativeEffect() > 0) {
            EffectJni.nColorEffectReset(mNativeEffect);
        }
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.ColorAdjust;
    }
}
