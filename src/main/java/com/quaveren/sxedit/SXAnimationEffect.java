/*
 * Animation effect wrapper that uses the fixed type ANIMATION as its lookup key and adds resource
 * get and set through the animation natives. setResource reports false when the handle does not
 * resolve or the resource is not valid, and getResource returns null when no resource handle is
 * present.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXAnimationEffect extends SXEffect {
    public SXAnimationEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.ANIMATION;
    }

    public boolean setResource(SXResource resource) {
        if (getNativeEffect() > 0 && resource.isValid()) {
            return nSetAnimationResource(mNativeEffect, resource.getNativeResource());
        }
        return false;
    }

    public SXResource getResource() {
        if (getNativeEffect() > 0) {
            long resource = nAnimationResource(mNativeEffect);
            if (resource > 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }
}
