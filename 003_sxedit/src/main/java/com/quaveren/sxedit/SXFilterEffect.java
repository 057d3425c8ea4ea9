/*
 * Filter effect wrapper that uses the fixed type FILTER as part of its lookup key and adds alpha
 * and filter-resource access through the base class's lookup-then-call pattern. Without a resolved
 * handle, getAlpha reports 1.0 rather than 0, setResource reports false and getResource returns
 * null.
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
        if (getNativeEffect() > 0) {
            nFilterSetAlpha(mNativeEffect, alpha);
        }
    }

    public float getAlpha() {
        if (getNativeEffect() > 0) {
            return nFilterGetAlpha(mNativeEffect);
        }
        return 1.0f;
    }

    public boolean setResource(SXResource resource) {
        // The resource is checked only after the handle resolves; a null resource then throws
        // NullPointerException.
        if (getNativeEffect() > 0 && resource.isValid()) {
            return nSetFilterResource(mNativeEffect, resource.getNativeResource());
        }
        return false;
    }

    public SXResource getResource() {
        if (getNativeEffect() > 0) {
            long resource = nFilterResource(mNativeEffect);
            if (resource > 0) {
                return new SXResource(resource);
            }
        }
        return null;
    }
}
