package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerTrack extends Track {
    public StickerTrack(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public int type() {
        // Must stay equal to the sticker case in Track.createNewTrack, which picks the subclass
        // from this code.
        return 4;
    }

    public TrackAnimationEffect addTrackAnimation(String resourcePath) {
        // Returns null when there is no manager, the path is null or empty, or the native side
        // returns no effect handle.
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            long effect = TrackJni.nAddTrackAnimation(mNativeManager, mTrackID, resourcePath);
            if (effect > 0) {
                TrackAnimationEffect trackAnimationEffect = new TrackAnimationEffect(effect, mNativeManager, mTrackID);
                return trackAnimationEffect;
            }
        }
        return null;
    }

    public void removeTrackAnimation(String animationId) {
        TrackJni.nRemoveTrackAnimation(mNativeManager, mTrackID, animationId);
    }

    public List<TrackAnimationEffect> getTrackAnimations() {
        long[] nEffects = TrackJni.nGetTrackAnimations(mNativeManager, mTrackID);
        if (nEffects != null && nEffects.length > 0) {
            List<TrackAnimationEffect> effects = new ArrayList<>(nEffects.length);
            for (long nEffect : nEffects) {
                TrackAnimationEffect trackAnimationEffect = new TrackAnimationEffect(nEffect, mNativeManager, mTrackID);
                effects.add(trackAnimationEffect);
            }
            return effects;
        }
        // Returns null, not an empty list, when the track has no animations.
        return null;
    }
}
