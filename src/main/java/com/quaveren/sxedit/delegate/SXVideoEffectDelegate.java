/*
 * Declares how video effects are managed: add one from a resource path, duration and animation
 * type, or by copying an existing effect, then remove, fetch, list or count them by id.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXVideoEffect;

import java.util.List;

public interface SXVideoEffectDelegate {

    public SXVideoEffect addVideoEffect(String resourcePath,  double duration, int animationType);
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect videoEffect, int animationType);
    public boolean removeVideoEffect(String videoEffectId);
    public SXVideoEffect getVideoEffect(String videoEffectId);
    public List<SXVideoEffect> getVideoEffects();
    public int getNumVideoEffects();
}
