/*
 * Declares how generic effects are managed; creation takes an SXGenericEffectType instead of a
 * resource path, plus duration and animation type, and effects are then removed, fetched, listed
 * and counted by string id.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXGenericEffect;
import com.quaveren.sxedit.types.SXGenericEffectType;

import java.util.List;

public interface SXGenericEffectDelegate {

    public SXGenericEffect addGenericEffect(SXGenericEffectType sxGenericEffectType, double duration, int animationType);
    public SXGenericEffect addGenericEffectByCopy(SXGenericEffect genericEffect, int animationType);
    public boolean removeGenericEffect(String effectId);
    public SXGenericEffect getGenericEffect(String effectId);
    public List<SXGenericEffect> getGenericEffects();
    public int getNumGenericEffects();
}
