/*
 * Base class for effect wrappers attached to a track. An effect is identified by the edit manager
 * handle, the track id, the effect id and the subclass's effect type. Each accessor first calls
 * getNativeEffect, which looks up the native handle again and stores it in mNativeEffect. The
 * native call that follows reads that field, so the lookup must come first. When the lookup gives
 * a non-positive handle, getters return zero or null and setters do nothing. Enum values cross to
 * native code as ordinals and come back as indexes into values().
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectTimeExtendType;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXEffectType;

public abstract class SXEffect {
    public String getEffectId() {
        return mEffectId;
    }

    /**
     * The ordinal of the returned type is part of the native lookup key in getNativeEffect, so
     * each subclass must return a fixed value.
     */
    public abstract SXEffectType getType();

    /**
     * effect start time
     * @return
     */
    public double getStartTime() {
        // getNativeEffect() refreshes mNativeEffect; the next line reads that field instead of
        // looking the effect up again.
        if (getNativeEffect() > 0) {
            return nStartTime(mNativeEffect);
        }
        return 0.0;
    }

    /**
     * set effect start time
     * @param startTime
     */
    public void setStartTime(double startTime) {
        if (getNativeEffect() > 0) {
            nSetStartTime(mNativeEffect, startTime);
        }
    }

    /**
     * effect duration
     * @return
     */
    public double getDuration() {
        if (getNativeEffect() > 0) {
            return nDuration(mNativeEffect);
        }
        return 0.0;
    }

    /**
     * set duration
     * @param duration
     */
    public void setDuration(double duration) {
        if (getNativeEffect() > 0) {
            nSetDuration(mNativeEffect, duration);
        }
    }

    public void setSpeed(float speed) {
        // Speed is forwarded as a float; without a resolved effect nothing is stored, and getSpeed
        // then reports 0.0f.
        if (getNativeEffect() > 0) {
            nSetSpeed(mNativeEffect, speed);
        }
    }

    public float getSpeed() {
        if (getNativeEffect() > 0) {
            return nSpeed(mNativeEffect);
        }
        return 0.0f;
    }

    public double getDurationOfOneCycle() {
        // Reads the length of one cycle from native code; 0.0 when the effect cannot be resolved.
        if (getNativeEffect() > 0) {
            return nDurationOfOneCycle(mNativeEffect);
        }
        return 0.0;
    }

    public void setDurationOfOneCycle(double durationOfOneCycle) {
        if (getNativeEffect() > 0) {
            nSetDurationOfOneCycle(mNativeEffect, durationOfOneCycle);
        }
    }

    public void setEffectFollowType(SXEffectTimeFollowType followType) {
        if (getNativeEffect() > 0) {
            // The enum ordinal is the value native code receives, so the order of
            // SXEffectTimeFollowType constants must match the native numbering; a null argument
            // throws NullPointerException once the handle resolves.
            nSetFollowType(mNativeEffect, followType.ordinal());
        }
    }

    public SXEffectTimeFollowType getEffectFollowType() {
        if (getNativeEffect() > 0) {
            int followType = nFollowType(mNativeEffect);
            // The native int indexes the enum, so 1 maps to the second constant; a value outside
            // the enum's range throws ArrayIndexOutOfBoundsException.
            return SXEffectTimeFollowType.values()[followType];
        }
        return null;
    }

    public void setEffectExtendType(SXEffectTimeExtendType extendType) {
        if (getNativeEffect() > 0) {
            // Same ordinal rule as the follow type: constant order in SXEffectTimeExtendType must
            // match the native numbering.
            nSetExtendType(mNativeEffect, extendType.ordinal());
        }
    }

    public SXEffectTimeExtendType getExtendType() {
        if (getNativeEffect() > 0) {
            int extendType = nExtendType(mNativeEffect);
            // Maps the native int back to an enum by index, so a value of 0 gives the first
            // SXEffectTimeExtendType constant.
            return SXEffectTimeExtendType.values()[extendType];
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the effect id, so wrappers made for different tracks or
        // managers are equal if their ids match.
        return (obj instanceof SXEffect) && mEffectId.equals(((SXEffect) obj).mEffectId);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, keeping the two consistent; a null id hashes to 0.
        return mEffectId != null ? mEffectId.hashCode() : 0;
    }



    //---------------------------------------------------------
    //------------------------  internal ----------------------
    //---------------------------------------------------------
    //----------------------- native implementation -----------
    static native long nGetNativeEffect(long editManager, String trackId, String effectId, int type);
    static native double nStartTime(long effectHandle);
    static native void nSetStartTime(long effectHandle, double startTime);
    static native double nDuration(long effectHandle);
    static native void nSetDuration(long effectHandle, double duration);
    static native String nGetEffectId(long effectHandle);
    static native int nEffectType(long effectHandle);
    static native double nResourceDuration(long effectHandle);
    static native void nSetFollowType(long effectHandle, int followType);
    static native int nFollowType(long effectHandle);
    static native void nSetExtendType(long effectHandle, int extendType);
    static native int nExtendType(long effectHandle);
    static native void nSetSpeed(long effectHandle, float speed);
    static native float nSpeed(long effectHandle);
    static native double nDurationOfOneCycle(long effectHandle);
    static native void nSetDurationOfOneCycle(long effectHandle, double durationOfOneCycle);
    /**
     * Type-specific natives share this class; the filter and animation subclasses call the filter
     * and animation entries, and the resource setters report success as a boolean.
     */
    static native void nFilterSetAlpha(long effectHandle, float alpha);
    static native float nFilterGetAlpha(long effectHandle);
    static native long nFilterResource(long effectHandle);
    static native boolean nSetFilterResource(long effectHandle, long resource);
    static native long nAnimationResource(long effectHandle);
    static native boolean nSetAnimationResource(long effectHandle, long resource);
    static native long nTextAnimationResource(long effectHandle);
    static native boolean nSetTextAnimationResource(long effectHandle, long resource);
    static native long nTrackAnimationResource(long effectHandle);
    static native boolean nSetTrackAnimationResource(long effectHandle, long resource);
    static native long nVideoEffectResource(long effectHandle);
    static native boolean nSetVideoEffectResource(long effectHandle, long resource);
    static native boolean nGenericEffectReset(long effectHandle);
    static native boolean nGenericEffectSetAttributeInt(long effectHandle, String key, int value);
    static native boolean nGenericEffectSetAttributeFloat(long effectHandle, String key, float value);
    static native boolean nGenericEffectSetAttributeString(long effectHandle, String key, String value);
    static native boolean nGenericEffectSetAttributeColor(long effectHandle, String key, String color);
    static native boolean nGenericEffectAttribute(long effectHandle, String key);

    /**
     * Never set by the constructor, so it stays 0 until the first getNativeEffect call, and it is
     * overwritten on every later call.
     */
    protected long mNativeEffect;
    protected long mNativeManager;
    protected String mEffectId;
    protected String mTrackId;

    public SXEffect(long nativeEffect, long editManager, String trackID) {
        // Only the id is read from the handle passed in; the handle itself is not stored, and
        // later lookups go through nGetNativeEffect.
        mEffectId = nGetEffectId(nativeEffect);
        mNativeManager = editManager;
        mTrackId = trackID;
    }

    public long getNativeEffect() {
        // Looks the effect up on every call, using the manager, the track id, the effect id and
        // the type ordinal, so the result follows the current native state rather than the handle
        // given at construction.
        mNativeEffect = nGetNativeEffect(mNativeManager, mTrackId, mEffectId, getType().ordinal());
        return mNativeEffect;
    }
}
