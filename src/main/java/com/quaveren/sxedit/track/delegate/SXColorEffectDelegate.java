/*
 * Contract for a track's color-adjust effects: add a fresh one or a copy, remove one by UUID
 * string, and list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXColorAdjustEffect;

import java.util.List;

public interface SXColorEffectDelegate {
    SXColorAdjustEffect addColorAdjust();

    SXColorAdjustEffect addColorAdjustByCopy(SXColorAdjustEffect copyFrom);

    boolean removeColorAdjust(String colorAdjustUUID);

    List<SXColorAdjustEffect> getColorAdjusts();
}
