/*
 * Declares how filter effects are managed: created from a resource path or by copying one, then
 * removed, looked up, listed and counted.
 */
package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXFilterEffect;

import java.util.List;

public interface SXFilterDelegate {

    public SXFilterEffect addFilter(String filterResourcePath, double duration, int animationType);
    /**
     * Unlike addFilter, this takes no duration; only the animation type is passed with the filter
     * to copy.
     */
    public SXFilterEffect addFilterByCopy(SXFilterEffect filter, int animationType);
    /**
     * Filters are removed and fetched by string id.
     */
    public boolean removeFilter(String filterId);
    public SXFilterEffect getFilter(String filterId);
    public List<SXFilterEffect> getFilters();
    public int getNumFilters();
}
