/*
 * Declares the static native entry points that read and change one editing effect through a long
 * handle. A handle comes from nGetNativeEffect, which finds the effect by manager handle, track
 * id, effect id and an int type code. Every other method except nGetValueRangeForColorSetting
 * takes that handle first. The methods fall into shared timing and follow settings, then per-kind
 * groups for filters, animations, text animations, track animations, color adjustment and video
 * effects, whose resource setters return a boolean that callers such as FilterEffect pass straight
 * back.
 */
package com.quaveren.sxedit.internal;

class EffectJni {

    static native long nGetNativeEffect(long nativeManager, String trackId, String effectId, int type);

    //Base
    static native double nStartTime(long nativeEffect);

    static native void nSetStartTime(long nativeEffect, double startTime);

    static native double nDuration(long nativeEffect);

    static native void nSetDuration(long nativeEffect, double duration);

    static native String nGetEffectId(long nativeEffect);

    static native int nEffectType(long nativeEffect);

    static native double nResourceDuration(long nativeEffect);

    static native void nSetFollowType(long nativeEffect, int followType);

    static native int nFollowType(long nativeEffect);


    //filter
    static native void nFilterSetAlpha(long nativeEffect, float alpha);

    static native float nFilterGetAlpha(long nativeEffect);

    static native boolean nSetFilterResource(long nativeEffect, String resourcePath);


    //animation
    static native float nAnimationGetSpeed(long nativeEffect);

    static native void nAnimationSetSpeed(long nativeEffect, float speed);

    static native double nAnimationDurationOfOneCycle(long nativeEffect);

    static native void nAnimationSetDurationOfOneCycle(long nativeEffect, double duration);

    static native boolean nSetAnimationResource(long nativeEffect, String resourcePath);


    //text animation
    static native float nTextAnimationSpeed(long nativeEffect);

    static native void nTextAnimationSetSpeed(long nativeEffect, float speed);

    static native double nTextAnimDurationOfOneCycle(long nativeEffect);

    static native void nTextAnimSetDurationOfOneCycle(long nativeEffect, double duration);

    static native boolean nSetTextAnimationResource(long nativeEffect, String resourcePath);


    //track animation
    static native float nTrackAnimationSpeed(long nativeEffect);

    static native void nTrackAnimationSetSpeed(long nativeEffect, float speed);

    static native double nTrackAnimDurationOfOneCycle(long nativeEffect);

    static native void nTrackAnimSetDurationOfOneCycle(long nativeEffect, double duration);

    static native boolean nSetTrackAnimationResource(long nativeEffect, String resourcePath);

    //color adjust
    static native float[] nGetValueRangeForColorSetting(int colorSettingType);

    static native float nGetValueForColorSetting(long nativeEffect, int colorSettingType);

    /**
     * colorSettingType selects which setting receives the value; nGetValueForColorSetting reads it
     * back with the same type code.
     */
    static native void nColorEffectSetValue(long nativeEffect, int colorSettingType, float value);

    static native void nColorEffectReset(long nativeEffect);

    // video effect
    static native boolean nSetVideoEffectResource(long nativeEffect, String resourcePath);
}
