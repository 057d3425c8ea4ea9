/*
 * VideoEffect is the video-effect kind of Effect: it reports type VideoEffect and can swap its
 * resource through EffectJni.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.effect.SXEffect;

public class VideoEffect extends Effect {
    public VideoEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffect.SXEffectType type() {
        return SXEffect.SXEffectType.VideoEffect;
    }

    public boolean setResource(String resourcePath){
        // Returns false without calling native code when the handle is zero or negative, or when
        // the path is null or empty.
        if (getNativeEffect() > 0 && !TextUtils.isEmpty(resourcePath)){
            return EffectJni.nSetVideoEffectResource(mNativeEffect,resourcePath);
        }
        return false;
    }
}
