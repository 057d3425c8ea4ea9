package com.quaveren.sxedit.delegate;

import com.quaveren.sxedit.SXFilterEffect;

import java.util.List;

public interface SXFilterDelegate {

    public SXFilterEffect addFilter(String filterResourcePath, double duration, int animationType);
    public SXFilterEffect addFilterByCopy(SXFilterEffect filter, int animationType);
    /**
     * Filters are removed and fetched by string id, with the parameter named animationId as
     * elsewhere.
     */
    public boolean removeFilter(String animationId);
    public SXFilterEffect getFilter(String animationId);
    public List<SXFilterEffect> getFilters();
    public int getNumFilters();
}
