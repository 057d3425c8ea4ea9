/*
 * Contract for a track's video effects: add by effect name or as a copy, remove by UUID string,
 * and list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXVideoEffect;

import java.util.List;

public interface SXVideoEffectDelegate {
    SXVideoEffect addVideoEffect(String videoEffectName);

    SXVideoEffect addVideoEffectByCopy(SXVideoEffect copyFrom);

    boolean removeVideoEffect(String videoEffectUUID);

    List<SXVideoEffect> getVideoEffects();
}
