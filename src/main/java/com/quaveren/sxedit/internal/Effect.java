/*
 * Wraps one effect on a track by its effect id, track id and manager handle, instead of holding a
 * native pointer long term. Each accessor first calls getNativeEffect, which looks the effect up
 * again from those ids and the subclass's type. The call is forwarded only when that lookup
 * returns a positive pointer; otherwise a default is returned. Equality and hashing use the effect
 * id alone.
 */
package com.quaveren.sxedit.internal;

import androidx.annotation.Nullable;

import com.quaveren.sxedit.effect.SXEffect;

public abstract class Effect {
    protected String mEffectId;
    protected long mNativeEffect;
    protected long mNativeManager;
    protected String mTrackId;

    public Effect(long nativeEffect, long nativeManager, String trackId) {
        // The pointer passed in is used only to read the id. mNativeEffect stays 0 until the first
        // lookup.
        mEffectId = EffectJni.nGetEffectId(nativeEffect);
        this.mNativeManager = nativeManager;
        this.mTrackId = trackId;
    }

    protected long getNativeEffect() {
        // The lookup is repeated on every call and overwrites mNativeEffect, so a pointer from an
        // earlier call is never reused. type() is sent as its ordinal.
        mNativeEffect = EffectJni.nGetNativeEffect(mNativeManager, mTrackId, mEffectId, type().ordinal());
        return mNativeEffect;
    }

    public abstract SXEffect.SXEffectType type();

    public double startTime() {
        if (getNativeEffect() > 0) {
            return EffectJni.nStartTime(mNativeEffect);
        }
        return 0;
    }

    public void setStartTime(double startTime) {
        if (getNativeEffect() > 0) {
            EffectJni.nSetStartTime(mNativeEffect, startTime);
        }
    }

    public double duration() {
        if (getNativeEffect() > 0) {
            return EffectJni.nDuration(mNativeEffect);
        }
        return 0;
    }

    public void setDuration(double duration) {
        if (getNativeEffect() > 0) {
            EffectJni.nSetDuration(mNativeEffect, duration);
        }
    }

    public String getEffectId() {
        return mEffectId;
    }

    public double resourceDuration() {
        if (getNativeEffect() > 0) {
            return EffectJni.nResourceDuration(mNativeEffect);
        }
        return 0;
    }

    public void setEffectFollowType(SXEffect.SXEffectTimeFollowType type) {
        if (getNativeEffect() > 0) {
            EffectJni.nSetFollowType(mNativeEffect, type.ordinal());
        }
    }

    public SXEffect.SXEffectTimeFollowType followType() {
        if (getNativeEffect() > 0) {
            int type = EffectJni.nFollowType(mNativeEffect);
            // The native int is used as an ordinal of SXEffectTimeFollowType, matching
            // setEffectFollowType, which sends ordinal(). None is returned when the lookup fails.
            return SXEffect.SXEffectTimeFollowType.values()[type];
        }
        return SXEffect.SXEffectTimeFollowType.None;
    }
    @Override
    public boolean equals(@Nullable Object obj) {
        // Two effects are equal when their ids match, whatever their subclass or track.
        if ((obj instanceof Effect && mEffectId.equals(((Effect)obj).mEffectId)))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, only the id is hashed, and a null id hashes to 0.
        return mEffectId != null ? mEffectId.hashCode() : 0;
    }
}
