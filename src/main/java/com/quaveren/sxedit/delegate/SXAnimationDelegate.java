/*
 * Declares how animation effects are managed: create one from a resource path, duration and
 * animation type, or by copying an existing effect, then remove, fetch, list or count them.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXAnimationEffect;

import java.util.List;

public interface SXAnimationDelegate {

    public SXAnimationEffect addAnimation(String resourcePath, double duration, int animationType);
    public SXAnimationEffect addAnimationByCopy(SXAnimationEffect animation, int animationType);
    public boolean removeAnimation(String animationId);
    public SXAnimationEffect getAnimation(String animationId);
    public List<SXAnimationEffect> getAnimations();
    public int getNumAnimations();
}
