package com.quaveren.sxedit;

import com.quaveren.sxedit.delegate.SXAnimationDelegate;
import com.quaveren.sxedit.delegate.SXFilterDelegate;
import com.quaveren.sxedit.delegate.SXGenericEffectDelegate;
import com.quaveren.sxedit.delegate.SXTrackAnimationDelegate;
import com.quaveren.sxedit.delegate.SXVideoEffectDelegate;
import com.quaveren.sxedit.types.SXGenericEffectType;
import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for drawable tracks. The transform accessors and the filter, animation, generic effect,
 * track animation and video effect delegates all forward to native code. Effect wrappers are built
 * fresh on every lookup, so two calls for one effect give two distinct objects that share one
 * native handle.
 */
public class SXRenderTrack extends SXTrack implements SXFilterDelegate, SXAnimationDelegate, SXGenericEffectDelegate, SXTrackAnimationDelegate, SXVideoEffectDelegate {

    SXRenderTrack(long nativeTrack, long manager, SXTrackOwnerType ownType) {
        super(nativeTrack, manager, ownType);
    }

    /**
     * @return the position of the SXRenderTrack.
     */
    public float[] getPosition() {
        // null means no manager is bound. Callers must check before reading the array.
        if (mNativeManager > 0) {
            return nPosition(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * @param position the position of the SXRenderTrack.
     */
    public void setPosition(float[] position) {
        // Like every setter here, this is a silent no-op when the manager handle is not positive.
        if (mNativeManager > 0) {
            nSetPosition(mNativeManager, mOwnType.value, mTrackID, position);
        }
    }

    /**
     * set opacity of video track
     */
    public void setOpacity(float alpha)
    {
        if (mNativeManager > 0) {
            nSetOpacity(mNativeManager, mOwnType.value, mTrackID, alpha);
        }
    }

    /**
     * get opacity of video track
     */
    public float getOpacity()
    {
        if (mNativeManager > 0) {
            return nOpacity(mNativeManager, mOwnType.value, mTrackID);
        }
        // With no manager, opacity reads as 1.0, fully opaque. The other getters in this class
        // fall back to 0, false or null instead.
        return  1.0f;
    }

    /**
     * set rotation of SXRenderTrack
     */
    public void setRotation(float rotation) {
        if (mNativeManager > 0) {
            nSetRotation(mNativeManager, mOwnType.value, mTrackID, rotation);
        }
    }

    /**
     * get rotation of SXRenderTrack
     */
    public float getRotation() {
        if (mNativeManager > 0) {
            return nRotation(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    public void setScale(float scaleX, float scaleY) {
        if (mNativeManager > 0) {
            nSetScale(mNativeManager, mOwnType.value, mTrackID, scaleX, scaleY);
        }
    }

    /**
     * @return [0] scale x
     * [1] scale y
     */
    public float[] getScale() {
        if (mNativeManager > 0) {
            return nScale(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * set transform of the track.
     *
     * @param transform affine transform
     */
    public void setTransform(float[] transform) {
        if (mNativeManager > 0) {
            nSetTransform(mNativeManager, mOwnType.value, mTrackID, transform);
        }
    }

    /**
     * see setTransform
     */
    public float[] getTransform() {
        if (mNativeManager > 0) {
            return nTransform(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * Fit the track to the composite.
     */
    public void fitToComposite(boolean coverAll, int flag) {
        // coverAll and flag reach native code unchanged. Nothing on this side validates them.
        if (mNativeManager > 0) {
            nFitToComposite(mNativeManager, mOwnType.value, mTrackID, coverAll, flag);
        }
    }

    /**
     * @param flip The state to change the flipping to.
     */
    public void setVerticalFlip(boolean flip) {
        if (mNativeManager > 0) {
            nSetVerticalFlip(mNativeManager, mOwnType.value, mTrackID, flip);
        }
    }

    /**
     * @return The vertical flipping state of the video track.
     */
    public boolean isVerticalFlip() {
        if (mNativeManager > 0) {
            return nVerticalFlip(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    /**
     * Set whether to flip the Track horizontally.
     *
     * @param flip The state to change the flipping to.
     */
    public void setHorizontalFlip(boolean flip) {
        if (mNativeManager > 0) {
            nSetHorizontalFlip(mNativeManager, mOwnType.value, mTrackID, flip);
        }
    }

    /**
     * @return The horizontal flipping state of the video track.
     */
    public boolean isHorizontalFlip() {
        if (mNativeManager > 0) {
            return nHorizontalFlip(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    /**
     * add filter to SXRenderTrack
     */
    @Override
    public SXFilterEffect addFilter(String filterPath, double duration, int index) {
        // Only a zero handle is turned away here. The list and count methods also reject negative
        // handles.
        if (mNativeManager == 0) {
            return null;
        }
        long effect = nAddFilter(mNativeManager, mOwnType.value, mTrackID, filterPath, duration, index);
        // A zero effect handle means native code did not add the filter, and the caller gets null.
        if (effect == 0) {
            return null;
        }
        return new SXFilterEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * copy filter of another SXRenderTrack;
     *
     * @return copied SXFilterEffect;
     */
    @Override
    public SXFilterEffect addFilterByCopy(SXFilterEffect filter, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // filter is dereferenced for its native handle, so a null argument throws
        // NullPointerException before any native call. The new wrapper carries this track's ID,
        // not the source track's.
        long effect = nAddFilterByCopy(mNativeManager, mOwnType.value, mTrackID, filter.getNativeEffect(), index);
        if (effect != 0) {
            return new SXFilterEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * @return true if remove success.
     */
    @Override
    public boolean removeFilter(String filterEffectID) {
        // A null or empty ID returns false without a native call. False therefore covers both bad
        // input and a removal that native code refused.
        if (mNativeManager == 0 || TextUtils.isEmpty(filterEffectID)) {
            return false;
        }
        return nRemoveFilter(mNativeManager, mOwnType.value, mTrackID, filterEffectID);
    }


    /**
     * get filter by filterEffectID from track.
     *
     * @return SXFilterEffect.
     */
    @Override
    public SXFilterEffect getFilter(String filterEffectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(filterEffectID)) {
            return null;
        }
        long filter = nGetFilter(mNativeManager, mOwnType.value, mTrackID, filterEffectID);
        if (filter == 0) {
            return null;
        } else {
            return new SXFilterEffect(filter, mNativeManager, mTrackID);
        }
    }

    /**
     * get filters added to the track.
     */
    @Override
    public List<SXFilterEffect> getFilters() {
        if (mNativeManager <= 0) {
            // No manager yields null, the same value as a track with no filters.
            return null;
        }
        long[] filters = nGetFilters(mNativeManager, mOwnType.value, mTrackID);
        // A null and an empty native array both come back as null, never as an empty list. Callers
        // must null-check rather than test isEmpty.
        if (filters != null && filters.length > 0) {
            List<SXFilterEffect> list = new ArrayList<>();
            for (long filter : filters) {
                list.add(new SXFilterEffect(filter, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    /**
     * get filters count added to the track.
     */
    @Override
    public int getNumFilters() {
        // 0 is returned when no manager is bound, matching the null result of getFilters.
        if (mNativeManager <= 0) {
            return 0;
        }
        return nNumFilters(mNativeManager, mOwnType.value, mTrackID);
    }


    /**
     * add animation to the track.
     */
    @Override
    public SXAnimationEffect addAnimation(String animationPath, double duration, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        long effect = nAddAnimation(mNativeManager, mOwnType.value, mTrackID, animationPath, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXAnimationEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * copy animation of another track to the track.
     *
     * @return copied SXAnimationEffect;
     */
    @Override
    public SXAnimationEffect addAnimationByCopy(SXAnimationEffect animation, int index) {
        // animation must be non-null, since its native handle is read before the call. A zero
        // result becomes null.
        if (mNativeManager == 0) {
            return null;
        }
        long effect = nAddAnimationByCopy(mNativeManager, mOwnType.value, mTrackID, animation.getNativeEffect(), index);
        if (effect != 0) {
            return new SXAnimationEffect(effect, mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * remove animation from the track.
     *
     * @return true is removed success.
     */
    @Override
    public boolean removeAnimation(String animationEffectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(animationEffectID)) {
            return false;
        }
        return nRemoveAnimation(mNativeManager, mOwnType.value, mTrackID, animationEffectID);
    }

    /**
     * get animation by animation effectid.
     *
     * @return SXAnimationEffect.
     */
    @Override
    public SXAnimationEffect getAnimation(String animationEffectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(animationEffectID)) {
            return null;
        }
        long animation = nGetAnimation(mNativeManager, mOwnType.value, mTrackID, animationEffectID);
        if (animation == 0) {
            return null;
        }
        return new SXAnimationEffect(animation, mNativeManager, mTrackID);
    }

    /**
     * get all animations added to the track.
     *
     * @return list of SXAnimationEffect.
     */
    @Override
    public List<SXAnimationEffect> getAnimations() {
        if (mNativeManager <= 0) {
            return null;
        }

        // Same rule as getFilters: no animations yields null, not an empty list.
        long[] animations = nGetAnimations(mNativeManager, mOwnType.value, mTrackID);
        if (animations != null && animations.length > 0) {
            List<SXAnimationEffect> list = new ArrayList<>();
            for (long animation : animations) {
                list.add(new SXAnimationEffect(animation, mNativeManager, mTrackID));
            }
            return list;
        }

        return null;
    }

    /**
     * get animations count added to the track.
     *
     * @return animation count.
     */
    @Override
    public int getNumAnimations() {
        if (mNativeManager <= 0) {
            return 0;
        }
        return nNumAnimations(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * add a generic effect of type to the track.
     */
    @Override
    public SXGenericEffect addGenericEffect(SXGenericEffectType type, double duration, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // The enum's int value is what crosses to native code, so type must be non-null.
        long effect = nAddGenericEffect(mNativeManager, mOwnType.value, mTrackID, type.value, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXGenericEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * copy a generic effect of another track to the track.
     *
     * @return copied SXGenericEffect.
     */
    @Override
    public SXGenericEffect addGenericEffectByCopy(SXGenericEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        // effect must be non-null. The copy is wrapped with this track's ID.
        long nEffect = nAddGenericEffectByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (nEffect != 0) {
            return new SXGenericEffect(nEffect, mNativeManager, mTrackID);
        }
        return null;
    }

    /**
     * remove a generic effect from the track.
     *
     * @return true if removed effect.
     */
    @Override
    public boolean removeGenericEffect(String effectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(effectID)) {
            return false;
        }
        return nRemoveGenericEffect(mNativeManager, mOwnType.value, mTrackID, effectID);
    }

    /**
     * get a generic effect by effectID;
     *
     * @return SXGenericEffect.
     */
    @Override
    public SXGenericEffect getGenericEffect(String effectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(effectID)) {
            return null;
        }
        long effect = nGetGenericEffect(mNativeManager, mOwnType.value, mTrackID, effectID);
        if (effect == 0) {
            return null;
        }
        return new SXGenericEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * get list of generic effects added to the track.
     */
    @Override
    public List<SXGenericEffect> getGenericEffects() {
        if (mNativeManager <= 0) {
            return null;
        }
        long[] effects = nGetGenericEffects(mNativeManager, mOwnType.value, mTrackID);
        // Null or empty native results both map to null.
        if (effects != null && effects.length > 0) {
            List<SXGenericEffect> list = new ArrayList<>();
            for (long effect : effects) {
                list.add(new SXGenericEffect(effect, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    /**
     * get count of generic effects
     *
     * @return generic effects count.
     */
    @Override
    public int getNumGenericEffects() {
        if (mNativeManager <= 0) {
            return 0;
        }
        return nNumGenericEffects(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * Add track animation to the track.
     */
    @Override
    public SXTrackAnimationEffect addTrackAnimation(String inputPath, double duration, int index) {
        // An empty or null path is rejected here before any native call, returning null.
        if (mNativeManager == 0 || TextUtils.isEmpty(inputPath)) {
            return null;
        }
        long effect = nAddTrackAnimation(mNativeManager, mOwnType.value, mTrackID, inputPath, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXTrackAnimationEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * Add track animation to the track.
     */
    @Override
    public SXTrackAnimationEffect addTrackAnimationByCopy(SXTrackAnimationEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        long nEffect = nAddTrackAnimationByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        // A zero handle means the copy was not made, and null is returned.
        if (nEffect == 0) {
            return null;
        }
        return new SXTrackAnimationEffect(nEffect, mNativeManager, mTrackID);
    }

    /**
     * remove a track animation from the track.
     *
     * @return true if removed effect.
     */
    @Override
    public boolean removeTrackAnimation(String effectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(effectID)) {
            return false;
        }
        return nRemoveTrackAnimation(mNativeManager, mOwnType.value, mTrackID, effectID);
    }

    /**
     * get a track animation by effectID;
     *
     * @return SXTrackAnimationEffect.
     */
    @Override
    public SXTrackAnimationEffect getTrackAnimation(String effectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(effectID)) {
            return null;
        }
        long effect = nGetTrackAnimation(mNativeManager, mOwnType.value, mTrackID, effectID);
        if (effect == 0) {
            return null;
        }
        return new SXTrackAnimationEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * get list of track animations added to the track.
     */
    @Override
    public List<SXTrackAnimationEffect> getTrackAnimations() {
        if (mNativeManager <= 0) {
            return null;
        }
        long[] effects = nGetTrackAnimations(mNativeManager, mOwnType.value, mTrackID);
        // As with the other lists, no track animations gives null rather than an empty list.
        if (effects != null && effects.length > 0) {
            List<SXTrackAnimationEffect> list = new ArrayList<>();
            for (long effect : effects) {
                list.add(new SXTrackAnimationEffect(effect, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    /**
     * get count of track animation.
     *
     * @return track animation effects count.
     */
    @Override
    public int getNumTrackAnimations() {
        if (mNativeManager <= 0) {
            return 0;
        }
        return nNumTrackAnimations(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * Add a video effect to the track.
     */
    @Override
    public SXVideoEffect addVideoEffect(String videoEffectPath, double duration, int index) {
        // A null or empty path returns null up front, without touching native state.
        if (mNativeManager == 0 || TextUtils.isEmpty(videoEffectPath)) {
            return null;
        }
        long effect = nAddVideoEffect(mNativeManager, mOwnType.value, mTrackID, videoEffectPath, duration, index);
        if (effect == 0) {
            return null;
        }
        return new SXVideoEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * Add video effect to the track.
     */
    @Override
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect effect, int index) {
        if (mNativeManager == 0) {
            return null;
        }
        long nEffect = nAddVideoEffectByCopy(mNativeManager, mOwnType.value, mTrackID, effect.getNativeEffect(), index);
        if (nEffect == 0) {
            return null;
        }
        return new SXVideoEffect(nEffect, mNativeManager, mTrackID);
    }

    /**
     * remove a video effect from the track.
     *
     * @return true if removed effect.
     */
    @Override
    public boolean removeVideoEffect(String effectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(effectID)) {
            return false;
        }
        return nRemoveVideoEffect(mNativeManager, mOwnType.value, mTrackID, effectID);
    }

    /**
     * get a video effect by effectID;
     *
     * @return SXVideoEffect.
     */
    @Override
    public SXVideoEffect getVideoEffect(String effectID) {
        if (mNativeManager == 0 || TextUtils.isEmpty(effectID)) {
            return null;
        }
        long effect = nGetVideoEffect(mNativeManager, mOwnType.value, mTrackID, effectID);
        if (effect == 0) {
            return null;
        }
        return new SXVideoEffect(effect, mNativeManager, mTrackID);
    }

    /**
     * get list of video effects added to the track.
     */
    @Override
    public List<SXVideoEffect> getVideoEffects() {
        if (mNativeManager <= 0) {
            return null;
        }
        long[] effects = nGetVideoEffects(mNativeManager, mOwnType.value, mTrackID);
        // An empty result is reported as null, so callers must handle null before iterating.
        if (effects != null && effects.length > 0) {
            List<SXVideoEffect> list = new ArrayList<>();
            for (long effect : effects) {
                list.add(new SXVideoEffect(effect, mNativeManager, mTrackID));
            }
            return list;
        }
        return null;
    }

    /**
     * get count of video effect.
     *
     * @return video effects count.
     */
    @Override
    public int getNumVideoEffects() {
        if (mNativeManager <= 0) {
            return 0;
        }
        return nNumVideoEffects(mNativeManager, mOwnType.value, mTrackID);
    }
}
