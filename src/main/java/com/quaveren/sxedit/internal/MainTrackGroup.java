/*
 * Forwards transition and group-wide effect calls for the main track group to TrackGroupJni using
 * the inherited mNativeManager handle. Every method first checks that the manager handle is
 * positive and that any string argument is non-empty, and otherwise returns 0, false or null
 * without a native call. Effects it creates or lists are wrapped with the main track id read once
 * in the constructor, so all of them report that track. Transitions are addressed by source track
 * id; effects are added from a resource path, copied from an existing effect's handle, removed by
 * effect id or listed as handles.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTrackGroup extends TrackGroup {
    /**
     * Id of the main track, fetched from native code at construction and reused for every effect
     * wrapper this group returns.
     */
    private String mTrackId;

    MainTrackGroup(long group, long manager) {
        super(group, manager);
        // Read once; this field is never reassigned afterwards.
        mTrackId = TrackGroupJni.nMainTrackId(manager);
    }

    @Override
    public boolean isMainTrackGroup() {
        return true;
    }

    /**
     * Returns the native result as a double; 0 is also what comes back when the manager handle or
     * either string fails the checks.
     */
    public double addTransition(String resourcePath, String srcTrackId, double duration) {
        if(mNativeManager > 0 &&
            !TextUtils.isEmpty(resourcePath) &&
            !TextUtils.isEmpty(srcTrackId)) {
            return TrackGroupJni.nAddTransition(mNativeManager, resourcePath, srcTrackId, duration);
        }

        return 0;
    }

    /**
     * The duration argument itself is not checked here; the returned double is passed through from
     * native code.
     */
    public double setTransitionDuration(String srcTrackId, double duration) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(srcTrackId)) {
            return TrackGroupJni.nSetTransitionDuration(mNativeManager, srcTrackId, duration);
        }

        return 0;
    }

    public double getTransitionDuration(String srcTrackId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(srcTrackId)) {
            return TrackGroupJni.nGetTransitionDuration(mNativeManager, srcTrackId);
        }

        return 0;
    }

    public double getTransitionMaxDuration(String srcTrackId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(srcTrackId)) {
            return TrackGroupJni.nGetTransitionMaxDuration(mNativeManager, srcTrackId);
        }

        return 0;
    }

    public void removeTransition(String srcTrackId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(srcTrackId)) {
            TrackGroupJni.nRemoveTransition(mNativeManager, srcTrackId);
        }
    }

    public boolean hasTransition(String srcTrackId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(srcTrackId)) {
            return TrackGroupJni.nHasTransition(mNativeManager, srcTrackId);
        }

        return false;
    }

    /**
     * Null means either a failed check or whatever native code returns for the given source track.
     */
    public String getTransitionResourcePath(String srcTrackId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(srcTrackId)) {
            return TrackGroupJni.nGetTransitionResourcePath(mNativeManager, srcTrackId);
        }

        return null;
    }


    /**
     * A non-positive handle from native code means the add failed and yields null.
     */
    public VideoEffect addVideoEffect(String effectPath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectPath)) {
            long effect = TrackGroupJni.nAddVideoEffect(mNativeManager, effectPath);
            if(effect > 0) {
                return new VideoEffect(effect, mNativeManager, mTrackId);
            }
        }

        return null;
    }

    /**
     * The copy is made from the source's native handle, so a null source or one without a positive
     * handle gives null.
     */
    public VideoEffect addVideoEffectByCopy(VideoEffect videoEffect) {
        if(mNativeManager > 0 && videoEffect != null && videoEffect.getNativeEffect() > 0) {
            long effect = TrackGroupJni.nAddVideoEffectByCopy(mNativeManager, videoEffect.mNativeEffect);
            if(effect > 0) {
                return new VideoEffect(effect, mNativeManager, mTrackId);
            }
        }

        return null;
    }

    public boolean removeVideoEffect(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackGroupJni.nRemoveVideoEffect(mNativeManager, effectId);
        }

        return false;
    }

    /**
     * An empty or missing native array gives null, not an empty list, so callers must check for
     * null.
     */
    public List<VideoEffect> getVideoEffects() {
        if(mNativeManager > 0) {
            long[] nEffects = TrackGroupJni.nGetVideoEffects(mNativeManager);
            if(nEffects != null && nEffects.length > 0) {
                List<VideoEffect> effects = new ArrayList<>();
                for(long nEffect : nEffects) {
                    effects.add(new VideoEffect(nEffect, mNativeManager, mTrackId));
                }

                return effects;
            }
        }

        return null;
    }

    public ColorAdjustEffect addColorAdjust() {
        if(mNativeManager > 0) {
            long effect = TrackGroupJni.nAddColorAdjust(mNativeManager);
            if(effect > 0) {
                return new ColorAdjustEffect(effect, mNativeManager, mTrackId);
            }
        }

        return null;
    }

    public ColorAdjustEffect addColorAdjustByCopy(ColorAdjustEffect colorAdjustEffect) {
        if(mNativeManager > 0 && colorAdjustEffect != null && colorAdjustEffect.getNativeEffect() > 0) {
            long effect = TrackGroupJni.nAddColorAdjustByCopy(mNativeManager, colorAdjustEffect.mNativeEffect);
            if(effect > 0) {
                return new ColorAdjustEffect(effect, mNativeManager, mTrackId);
            }
        }

        return null;
    }

    /**
     * Unlike removeFilter and removeVideoEffect, this returns nothing, so the outcome of the
     * removal is not reported here.
     */
    public void removeColorAdjust(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            TrackGroupJni.nRemoveColorAdjust(mNativeManager, effectId);
        }
    }

    public List<ColorAdjustEffect> getColorAdjusts() {
        if(mNativeManager > 0) {
            long[] nEffects = TrackGroupJni.nGetColorAdjusts(mNativeManager);
            if(nEffects != null && nEffects.length > 0) {
                List<ColorAdjustEffect> effects = new ArrayList<>();
                for(long effect : nEffects) {
                    effects.add(new ColorAdjustEffect(effect, mNativeManager, mTrackId));
                }

                return effects;
            }
        }

        return null;
    }

    public FilterEffect addFilter(String filterPath) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(filterPath)) {
            long effect = TrackGroupJni.nAddFilter(mNativeManager, filterPath);
            if(effect > 0) {
                return new FilterEffect(effect, mNativeManager, mTrackId);
            }
        }

        return null;
    }

    public FilterEffect addFilterByCopy(FilterEffect filterEffect) {
        if(mNativeManager > 0
                && filterEffect != null
                && filterEffect.getNativeEffect() > 0) {
            long effect = TrackGroupJni.nAddFilterByCopy(mNativeManager, filterEffect.mNativeEffect);
            if(effect > 0) {
                return new FilterEffect(effect, mNativeManager, mTrackId);
            }
        }

        return null;
    }

    public boolean removeFilter(String effectId) {
        if(mNativeManager > 0 && !TextUtils.isEmpty(effectId)) {
            return TrackGroupJni.nRemoveFilter(mNativeManager, effectId);
        }

        return false;
    }

    /**
     * Same null-on-empty rule as getVideoEffects; the list is sized to the handle count up front.
     */
    public List<FilterEffect> getFilters() {
        if(mNativeManager > 0) {
            long[] nEffects = TrackGroupJni.nGetFilters(mNativeManager);
            if(nEffects != null && nEffects.length > 0) {
                ArrayList<FilterEffect> effects = new ArrayList<>(nEffects.length);
                for(long effect : nEffects) {
                    effects.add(new FilterEffect(effect, mNativeManager, mTrackId));
                }

                return effects;
            }
        }

        return null;
    }
}
