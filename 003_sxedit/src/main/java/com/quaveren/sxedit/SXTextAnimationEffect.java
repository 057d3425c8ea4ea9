/*
 * Text-animation effect bound to a text track. It reports TEXT_ANIMATION as its type and reads or
 * replaces the animation resource through the effect's native handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXTextAnimationEffect extends SXEffect {

	public SXTextAnimationEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.TEXT_ANIMATION;
    }

    public boolean setResource(SXResource textAnimationResource) {
        if(getNativeEffect() > 0) {
            // An invalid resource is rejected before native code sees it, and false is returned.
            if(textAnimationResource.isValid()) {
                return nSetTextAnimationResource(mNativeEffect, textAnimationResource.getNativeResource());
            }
        }
        return false;
    }
    
    public SXResource getResource() {
        if(getNativeEffect() > 0) {
            long resource = nTextAnimationResource(mNativeEffect);
            if(resource > 0) {
                // Non-owning wrapper, so destroy() on it leaves the effect's resource in place.
                return new SXResource(resource);
            }
        }
        return null;
    }
}
