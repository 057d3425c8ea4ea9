/*
 * Effect of the GENERIC_EFFECT kind whose settings are named attributes read and written through
 * natives. Each method passes getNativeEffect() straight to the native call, without the zero
 * check the base accessors use. A null or empty attribute name returns null or false before any
 * native call. The nested enums hold attribute key strings for color adjustment, chroma key, face
 * beauty and track matte.
 */
package com.quaveren.sxedit;

import android.text.TextUtils;

import com.quaveren.sxedit.types.SXEffectType;
import com.quaveren.sxedit.types.SXGenericEffectType;

public class SXGenericEffect extends SXEffect {
    /**
     * Package-private, so only code in this package creates these wrappers.
     */
    SXGenericEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.GENERIC_EFFECT;
    }

    /**
     * A negative native result means no known type; any other value indexes values() and must stay
     * in range.
     */
    public SXGenericEffectType getGenericEffectType() {
        int nType = nGetGenericEffectType(getNativeEffect());
        if (nType >= 0) {
            return SXGenericEffectType.values()[nType];
        }
        return null;
    }

    public void resetAttributes() {
        nResetAttributes(getNativeEffect());
    }

    /**
     * Boxed result, so null stands for an empty name and may also come back from the native side.
     */
    public Float getAttributeFloat(String attrName) {
        if (!TextUtils.isEmpty(attrName)) {
            return nGetAttributeFloat(getNativeEffect(), attrName);
        }
        return null;
    }

    public Integer getAttributeInt(String attrName) {
        if (!TextUtils.isEmpty(attrName)) {
            return nGetAttributeInteger(getNativeEffect(),attrName);
        }
        return null;
    }

    public Integer getAttributeColor(String attrName) {
        if (!TextUtils.isEmpty(attrName)) {
            return nGetAttributeColor(getNativeEffect(), attrName);
        }
        return null;
    }

    public boolean setAttribute(String attrName, int value) {
        if (!TextUtils.isEmpty(attrName)) {
            return nSetAttribute(getNativeEffect(), attrName, value);
        }
        return false;
    }

    public boolean setAttribute(String attrName, float value) {
        if (!TextUtils.isEmpty(attrName)) {
            return nSetAttribute(getNativeEffect(), attrName, value);
        }
        return false;
    }

    /**
     * Splits a packed color into RGB fractions and ignores the top byte. Example: 0xFF336699 gives
     * r 51/255 = 0.2, g 102/255 = 0.4, b 153/255 = 0.6.
     */
    public boolean setAttributeColor(String attrName, int color) {
        if (!TextUtils.isEmpty(attrName)) {
            final float r = ((color >> 16) & 0xff)/255.0f;
            final float g = ((color >> 8) & 0xff)/255.0f;
            final float b = (color & 0xff)/255.0f;

            return nSetAttributeColor(getNativeEffect(), attrName, r, g, b);
        }
        return false;
    }

    /**
     * These natives are instance methods, unlike the static ones inherited from SXEffect.
     */
    private native void nResetAttributes(long nativeEffect);

    private native int nGetGenericEffectType(long effect);

    private native boolean nSetAttribute(long nativeEffect, String field, int value);

    private native boolean nSetAttribute(long nativeEffect, String field, float value);

    private native boolean nSetAttributeColor(long nativeEffect, String field, float r, float g, float b);

    private native Integer nGetAttributeInteger(long nativeEffect, String attrName);

    private native Float nGetAttributeFloat(long nativeEffect, String attrName);

    private native Integer nGetAttributeColor(long nativeEffect, String attrName);

    /**
     * nValue values are distinct powers of two from 1 to 256. The public name field holds the
     * lowercase key such as "brightness", which differs from the enum's name() method, which
     * returns "BRIGHTNESS".
     */
    public enum ColorAdjustmentAttrs {
        BRIGHTNESS(1, "brightness"),
        CONTRAST(2, "contrast"),
        SATURATION(4, "saturation"),
        SHARPEN(8, "sharpen"),
        HIGHLIGHT(16, "highlight"),
        SHADOW(32, "shadow"),
        EXPOSURE(64, "exposure"),
        HUE(128, "hue"),
        CCT(256, "cct");
        public final String name;
        public final int nValue;

        ColorAdjustmentAttrs(int val, String name) {
            nValue = val;
            this.name = name;
        }
    }

    /**
     * Key strings for chroma-key attributes.
     */
    public enum ChromaKeyAttrs {
        COLOR("color"),
        SIMILARITY("similarity"),
        SMOOTHNESS("smoothness"),
        SPILL_REDUCE("spill_reduce"),
        EDGE_THIN("edge_thin"),
        EDGE_FEATHER("edge_feather");
        public final String name;

        ChromaKeyAttrs(String name) {
            this.name = name;
        }
    }

    public enum FaceBeautyAttrs {
        BLUR("blur"),
        SKIN_RANGE("skin_range"),
        WHITEN("whiten"),
        REDDEN("redden"),
        PINKING("pinking"),
        SKIN_HUE("skin_hue");
        public final String name;

        FaceBeautyAttrs(String name) {
            this.name = name;
        }
    }

    public enum TrackMatteAttrs {
        PATH("path"),
        TYPE("type");
        public final String name;

        TrackMatteAttrs(String name) {
            this.name = name;
        }
    }
}
