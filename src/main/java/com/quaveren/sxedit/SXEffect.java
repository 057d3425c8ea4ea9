/*
 * Base for effects on a track, addressed by effect id, track id and effect type rather than by a
 * stored native pointer. The constructor reads the id once from the native effect it is given and
 * keeps the manager handle. Every accessor first calls getNativeEffect, which asks the manager for
 * the current pointer and stores it in mNativeEffect, and then uses that field. When the lookup
 * yields 0, getters return 0 or null and setters do nothing. Subclasses supply getType and reuse
 * the static natives declared here. Equality depends only on the effect id.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectTimeExtendType;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXEffectType;

public abstract class SXEffect extends SXBaseImpl {

    protected String mEffectId;
    protected String mTrackId;
    /**
     * Refreshed by every getNativeEffect call; the constructor's nativeEffect argument is used
     * only to read the id and is not stored here.
     */
    protected long mNativeEffect;
    protected long mNativeManager;

    /**
     * trackID together with mEffectId and getType() is what later lookups use to find the native
     * effect again.
     */
    public SXEffect(long nativeEffect, long nativeManager, String trackID) {
        this.mEffectId = nGetEffectId(nativeEffect);
        this.mNativeManager = nativeManager;
        this.mTrackId = trackID;
    }

    /**
     * Its ordinal is sent to the native lookup, so each subclass must return the kind its effect
     * was created as.
     */
    public abstract SXEffectType getType();

    @Override
    long getNativeHandle() {
        return getNativeEffect();
    }

    /**
     * Re-queries the manager on every call, so results follow whatever the manager currently holds
     * for these ids; the accessors read mNativeEffect right after this call updates it.
     */
    public long getNativeEffect() {
        this.mNativeEffect = nGetNativeEffect(mNativeManager, mTrackId, mEffectId, getType().ordinal());
        return mNativeEffect;
    }

    public String getEffectId() {
        return mEffectId;
    }

    public double getStartTime() {
        if (getNativeEffect() != 0) {
            return nStartTime(mNativeEffect);
        }
        return 0;
    }

    public void setStartTime(double startTime) {
        if (getNativeEffect() != 0) {
            nSetStartTime(mNativeEffect, startTime);
        }
    }

    public double getDuration() {
        if (getNativeEffect() != 0) {
            return nDuration(mNativeEffect);
        }
        return 0;
    }

    public void setDuration(double duration) {
        if (getNativeEffect() != 0) {
            nSetDuration(mNativeEffect, duration);
        }
    }

    public void setSpeed(float speed) {
        if (getNativeEffect() != 0) {
            nSetSpeed(mNativeEffect, speed);
        }
    }

    public float getSpeed() {
        if (getNativeEffect() != 0) {
            return nSpeed(mNativeEffect);
        }
        return 0;
    }

    public double getDurationOfOneCycle() {
        if (getNativeEffect() != 0) {
            return nDurationOfOneCycle(mNativeEffect);
        }
        return 0;
    }

    public void setDurationOfOneCycle(double duration) {
        if (getNativeEffect() != 0) {
            nSetDurationOfOneCycle(mNativeEffect, duration);
        }
    }

    public void setEffectFollowType(SXEffectTimeFollowType followType) {
        if (getNativeEffect() != 0) {
            nSetFollowType(mNativeEffect, followType.ordinal());
        }
    }

    /**
     * The native int indexes values(), so the enum order must match the native numbering, and a
     * value outside the range throws ArrayIndexOutOfBoundsException.
     */
    public SXEffectTimeFollowType getEffectFollowType() {
        if (getNativeEffect() != 0) {
            int type = nFollowType(mNativeEffect);
            return SXEffectTimeFollowType.values()[type];
        }
        return null;
    }

    public void setEffectExtendType(SXEffectTimeExtendType extendType) {
        if (getNativeEffect() != 0) {
            nSetExtendType(mNativeEffect, extendType.ordinal());
        }
    }

    /**
     * Same ordinal mapping as the follow type, with null when no native effect is found.
     */
    public SXEffectTimeExtendType getExtendType() {
        if (getNativeEffect() != 0) {
            return SXEffectTimeExtendType.values()[nExtendType(mNativeEffect)];
        }
        return null;
    }

    /**
     * Only the effect id is compared, so instances of different subclasses or on different tracks
     * are equal if they share an id; hashCode agrees by hashing the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SXEffect) {
            SXEffect other = (SXEffect) o;
            return mEffectId.equals(other.mEffectId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mEffectId.hashCode();
    }

    /**
     * The natives are static and package-visible, so subclasses call them with the mNativeEffect
     * value set by the preceding lookup.
     */
    static native long nGetNativeEffect(long nativeManager, String trackID, String effectId, int type);

    static native double nStartTime(long nativeEffect);

    static native void nSetStartTime(long nativeEffect, double startTime);

    static native double nDuration(long nativeEffect);

    static native void nSetDuration(long nativeEffect, double duration);

    static native String nGetEffectId(long nativeEffect);

    static native int nEffectType(long nativeEffect);

    static native double nResourceDuration(long nativeEffect);

    static native void nSetFollowType(long nativeEffect, int followType);

    static native int nFollowType(long nativeEffect);

    static native void nSetExtendType(long nativeEffect, int extendType);

    static native int nExtendType(long nativeEffect);

    static native void nSetSpeed(long nativeEffect, float speed);

    static native float nSpeed(long nativeEffect);

    static native double nDurationOfOneCycle(long nativeEffect);

    static native void nSetDurationOfOneCycle(long nativeEffect, double duration);

    /**
     * SXFilterEffect uses the filter alpha and filter resource natives declared here.
     */
    static native void nFilterSetAlpha(long nativeEffect, float alpha);

    static native float nFilterGetAlpha(long nativeEffect);

    static native long nFilterResource(long nativeEffect);

    static native boolean nSetFilterResource(long nativeEffect, long nativeResource);

    static native long nAnimationResource(long nativeEffect);

    static native boolean nSetAnimationResource(long nativeEffect, long nativeResource);

    static native long nTextAnimationResource(long nativeEffect);

    static native boolean nSetTextAnimationResource(long nativeEffect, long nativeResource);

    static native long nTrackAnimationResource(long nativeEffect);

    static native boolean nSetTrackAnimationResource(long nativeEffect, long nativeResource);

    static native long nVideoEffectResource(long nativeEffect);

    static native boolean nSetVideoEffectResource(long nativeEffect, long nativeResource);

    static native boolean nGenericEffectReset(long nativeEffect);

    static native boolean nGenericEffectSetAttributeInt(long nativeEffect, String attr, int val);

    static native boolean nGenericEffectSetAttributeFloat(long nativeEffect, String attr, float val);

    static native boolean nGenericEffectSetAttributeString(long nativeEffect, String attr, String val);

    static native boolean nGenericEffectSetAttributeColor(long nativeEffect, String attr, String val);

    static native boolean nGenericEffectAttribute(long nativeEffect, String attr);
}
