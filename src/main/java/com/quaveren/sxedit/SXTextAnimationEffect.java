/*
 * Binds a native text animation effect to a resource. setResource passes the resource's native
 * handle after checking both the effect and the resource, and getResource wraps any non-zero
 * handle from native code in a new SXResource.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXTextAnimationEffect extends SXEffect {
    public SXTextAnimationEffect(long nativeEffect, long nativeRender, String trackID) {
        super(nativeEffect, nativeRender, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.TEXT_ANIMATION;
    }

    public boolean setResource(SXResource resource) {
        if (getNativeEffect() == 0 ||
            !resource.isValid()) {
            return false;
        }

        return nSetTextAnimationResource(mNativeEffect, resource.getNativeResource());
    }

    public SXResource getResource() {
        if (getNativeEffect() == 0) {
            return null;
        }

        long res = nTextAnimationResource(mNativeEffect);
        if (res != 0) {
            return new SXResource(res);
        }

        return null;
    }
}
