/*
 * Filter effect that adds opacity and resource access to SXEffect, looking up the native effect
 * before each call. When no effect is found, alpha reads as 1 and setResource returns false.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;

public class SXFilterEffect extends SXEffect {
    public SXFilterEffect(long nativeEffect, long nativeManager, String trackID) {
        super(nativeEffect, nativeManager, trackID);
    }

    @Override
    public SXEffectType getType() {
        return SXEffectType.FILTER;
    }

    public void setAlpha(float alpha) {
        if (getNativeEffect() != 0) {
            nFilterSetAlpha(mNativeEffect, alpha);
        }
    }

    public float getAlpha() {
        if (getNativeEffect() != 0) {
            return nFilterGetAlpha(mNativeEffect);
        }
        return 1;
    }

    public boolean setResource(SXResource resource) {
        // Both a found effect and resource.isValid() are needed; otherwise false is returned
        // without a native call.
        if (getNativeEffect() != 0 && resource.isValid()) {
            return nSetFilterResource(mNativeEffect, resource.getNativeResource());
        }
        return false;
    }

    /**
     * A zero native resource gives null; otherwise each call wraps it in a new SXResource object.
     */
    public SXResource getResource() {
        if (getNativeEffect() != 0) {
            long resource = nFilterResource(mNativeEffect);
            if (resource != 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }
}
