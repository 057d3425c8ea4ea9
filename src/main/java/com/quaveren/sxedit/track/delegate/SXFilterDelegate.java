/*
 * Contract for a track's filter effects: add by filter name or by copy, remove by UUID string, and
 * list them.
 */
package com.quaveren.sxedit.track.delegate;

import com.quaveren.sxedit.effect.SXFilterEffect;

import java.util.List;

public interface SXFilterDelegate {
    SXFilterEffect addFilter(String filterName);

    SXFilterEffect addFilterByCopy(SXFilterEffect copyFrom);

    boolean removeFilter(String filterUUID);

    List<SXFilterEffect> getFilters();
}
