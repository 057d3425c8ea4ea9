/*
 * Effect wrapper for track animations: it reports the TRACK_ANIMATION type and attaches or reads a
 * resource through natives on the effect handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXTrackAnimationEffect extends SXEffect {
    public SXTrackAnimationEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.TRACK_ANIMATION;
    }

    /**
     * Attaches only when the effect handle is non-zero and the resource reports valid, and returns
     * the native result.
     */
    public boolean setResource(SXResource resource) {
        if (getNativeEffect() != 0 && resource.isValid()) {
            return nSetTrackAnimationResource(mNativeEffect, resource.getNativeResource());
        } else {
            return false;
        }
    }

    /**
     * A zero resource handle gives null; otherwise each call wraps the handle in a new SXResource.
     */
    public SXResource getResource() {
        if (getNativeEffect() != 0) {
            long resource =  nTrackAnimationResource(mNativeEffect);
            if (resource != 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }
}
