/*
 * Contract for managing a track's animation effects: add one by name or as a copy of another,
 * remove one, and list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXAnimationEffect;

import java.util.List;

public interface SXAnimationDelegate {
    SXAnimationEffect addAnimation(String animationName);

    SXAnimationEffect addAnimationByCopy(SXAnimationEffect copyFrom);

    boolean removeAnimation(String animationName);

    List<SXAnimationEffect> getAnimations();
}
