/*
 * Stand-in for the absent native engine: the colour filters on a render context. A filter handle is the config of
 * a filter folder (StubConfig of its config.json: name "nm", version "v"). Each filter added or preloaded on a
 * context gets a new id and its own alpha (1 when added); a removed or unknown id has none (0).
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubFilters {
    /** Id -> alpha. */
    private final Map<String, Float> mAlpha = new LinkedHashMap<>();

    /** The filters of a render context, made on first use; null for an unknown context. */
    static StubFilters of(long rc) {
        StubRenderContext r = StubRenderContext.of(rc);
        return r == null ? null : (StubFilters) r.extras.computeIfAbsent("filters", k -> new StubFilters());
    }

    /** A new id for a filter handle, replacing the filter of previousId if there is one; null for no filter. */
    synchronized String add(long filter, String previousId) {
        if (Handles.get(filter, StubConfig.class) == null) {
            return null;
        }
        if (previousId != null) {
            mAlpha.remove(previousId);
        }
        String id = "filter_" + Handles.put(filter);
        mAlpha.put(id, 1f);
        return id;
    }

    synchronized void remove(String id) {
        mAlpha.remove(id);
    }

    synchronized void setAlpha(String id, float alpha) {
        if (mAlpha.containsKey(id)) {
            mAlpha.put(id, alpha);
        }
    }

    synchronized float alpha(String id) {
        Float alpha = mAlpha.get(id);
        return alpha == null ? 0 : alpha;
    }
}
