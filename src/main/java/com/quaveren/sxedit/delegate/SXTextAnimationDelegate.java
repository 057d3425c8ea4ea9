/*
 * Declares how text animations are managed: create from a resource path and animation type, with
 * no duration parameter unlike the other delegates, or by copy, then remove, fetch, list and count
 * them.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXTextAnimationEffect;

import java.util.List;

public interface SXTextAnimationDelegate {

    public SXTextAnimationEffect addTextAnimation(String resourcePath, int animationType);
    public SXTextAnimationEffect addTextAnimationByCopy(SXTextAnimationEffect textAnimation, int animationType);
    public boolean removeTextAnimation(String animationId);
    public SXTextAnimationEffect getTextAnimation(String animationId);
    public int getNumTextAnimations();
    public List<SXTextAnimationEffect> getTextAnimations();
}
