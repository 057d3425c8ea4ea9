/*
 * A public colour-adjust effect type with one enum entry per adjustable setting. Its methods
 * return null or 0, or do nothing, whatever arguments they get.
 */
package com.quaveren.sxedit.effect;

import android.util.Range;

public class SXColorAdjustEffect extends SXEffect {

    /**
     * Each setting holds a distinct single bit, from Brightness = 1 up to Hue = 128.
     * ColorAdjustEffect passes this nValue to native code to name the setting.
     */
    public enum SXColorSettings {
        Brightness(1 << 0),
        Contrast(1 << 1),
        Saturation(1 << 2),
        Sharpen(1 << 3),
        Highlight(1 << 4),
        Shadow(1 << 5),
        Exposure(1 << 6),
        Hue(1 << 7);

        public final int nValue;

        SXColorSettings(int value) {
            nValue = value;
        }
    }

    public Range<Float> getValueRangeForColorSetting(SXColorAdjustEffect.SXColorSettings setting) {
        return null;
    }

    public float getValueForSetting(SXColorAdjustEffect.SXColorSettings colorSettings) {
        return 0;
    }

    public void setValueForSetting(SXColorAdjustEffect.SXColorSettings colorSettings, float value) {

    }

    public void reset() {

    }
}
