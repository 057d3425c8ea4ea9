/*
 * Contract for a track's track-level animations: add by name, remove by UUID string, and list
 * them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXTrackAnimationEffect;

import java.util.List;

public interface SXTrackAnimationDelegate {
    SXTrackAnimationEffect addTrackAnimation(String trackAnimationName);

    boolean removeTrackAnimation(String trackAnimationUUID);

    List<SXTrackAnimationEffect> getTrackAnimations();
}
