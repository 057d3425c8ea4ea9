/*
 * Effect wrapper for video effects: it reports the VIDEO_EFFECT type and sets or reads its
 * resource through natives on the effect handle.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXVideoEffect extends SXEffect {
    public SXVideoEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.VIDEO_EFFECT;
    }

    /**
     * Attaches only when the effect handle is non-zero and the resource reports valid, and returns
     * the native result.
     */
    public boolean setResource(SXResource resource) {
        if (getNativeEffect() != 0 && resource.isValid()) {
            return nSetVideoEffectResource(mNativeEffect, resource.getNativeResource());
        } else {
            return false;
        }
    }

    /**
     * A zero resource handle gives null; otherwise each call wraps the handle in a new SXResource.
     */
    public SXResource getResource() {
        if (getNativeEffect() != 0) {
        long resource = nVideoEffectResource(mNativeEffect);
            if (resource != 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }
}
