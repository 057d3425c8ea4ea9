/*
 * Contract for adding a track's text animations by name, removing them by UUID string, and listing
 * them, with no copy method.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXTextAnimationEffect;
import com.quaveren.sxedit.internal.TextAnimationEffect;

import java.util.List;

public interface SXTextAnimationDelegate {
    SXTextAnimationEffect addTextAnimation(String animationName);

    boolean removeTextAnimation(String animationUUID);

    /**
     * Elements are the internal TextAnimationEffect type, not the SXTextAnimationEffect that
     * adding returns.
     */
    List<TextAnimationEffect> getTextAnimations();
}
