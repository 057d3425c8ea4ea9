/*
 * Wraps a sticker track held by the native edit manager. Through TrackJni calls keyed by the
 * manager handle and the track ID, callers can add, list and remove track-level animations. Each
 * animation comes back as a TrackAnimationEffect bound to the same manager and track.
 */
package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import com.quaveren.sxedit.track.SXTrack;

import java.util.ArrayList;
import java.util.List;

public class StickerTrack extends Track {
    public StickerTrack(long nativeTrack) {
        super(nativeTrack);
    }

    @Override
    public int type() {
        return SXTrack.SX_TRACK_TYPE_STICKER;
    }

    /**
     * Returns null when the manager handle is not positive, when the path is null or empty, or
     * when the native side returns a non-positive effect handle.
     */
    public TrackAnimationEffect addTrackAnimation(String resourcePath) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            long effect = TrackJni.nAddTrackAnimation(mNativeManager, mTrackID, resourcePath);
            if (effect > 0) {
                return new TrackAnimationEffect(effect, mNativeManager, mTrackID);
            }
        }
        return null;
    }

    public void removeTrackAnimation(String animationId) {
        TrackJni.nRemoveTrackAnimation(mNativeManager, mTrackID, animationId);
    }

    public List<TrackAnimationEffect> getTrackAnimations() {
        long[] nEffects = TrackJni.nGetTrackAnimations(mNativeManager, mTrackID);
        // A null or empty native array gives null, not an empty list.
        if (nEffects != null && nEffects.length > 0) {
            List<TrackAnimationEffect> effects = new ArrayList<>(nEffects.length);
            for (long nEffect : nEffects) {
                effects.add(new TrackAnimationEffect(nEffect, mNativeManager, mTrackID));
            }
            return effects;
        }
        return null;
    }
}
