/*
 * Declares how track animations are managed, with the same shape as the animation delegate: add by
 * resource path with duration and animation type, or by copy, then remove, fetch, list and count
 * by id.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXTrackAnimationEffect;

import java.util.List;

public interface SXTrackAnimationDelegate {

    public SXTrackAnimationEffect addTrackAnimation(String resourcePath, double duration, int animationType);
    public SXTrackAnimationEffect addTrackAnimationByCopy(SXTrackAnimationEffect trackAnimation, int animationType);
    public boolean removeTrackAnimation(String animationId);
    public SXTrackAnimationEffect getTrackAnimation(String animationId);
    public List<SXTrackAnimationEffect> getTrackAnimations();
    public int getNumTrackAnimations();
}
