// Stand-in for the absent native engine: the waveform thumbnail cache, a record per handle that keeps
// the peaks of at most maxNumThumbsToStore files by path (least recently used dropped first).
package com.quaveren.sxedit.audio;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXAudioThumbnailCache.class)
public class ShadowSXAudioThumbnailCache {

    /** Positive handles for caches and thumbnails alike. */
    static final AtomicLong sNextHandle = new AtomicLong(1);

    private static final Map<Long, Map<String, ShadowSXAudioThumbnail.Peaks>> sCaches = new ConcurrentHashMap<>();

    /**
     * The peaks kept by a cache, by path, or null for an unknown or released handle.
     */
    static Map<String, ShadowSXAudioThumbnail.Peaks> cache(long nativeThumbCache) {
        return sCaches.get(nativeThumbCache);
    }

    @Implementation
    protected static long nInitAudioThumbCache(final int maxNumThumbsToStore) {
        long handle = sNextHandle.getAndIncrement();
        sCaches.put(handle, Collections.synchronizedMap(
                new LinkedHashMap<String, ShadowSXAudioThumbnail.Peaks>(16, 0.75f, true) {
                    @Override
                    protected boolean removeEldestEntry(Map.Entry<String, ShadowSXAudioThumbnail.Peaks> eldest) {
                        return size() > maxNumThumbsToStore;
                    }
                }));
        return handle;
    }

    @Implementation
    protected static void nRemoveThumb(long nativeThumbCache, String audioPath) {
        Map<String, ShadowSXAudioThumbnail.Peaks> cache = sCaches.get(nativeThumbCache);
        if (cache != null) {
            cache.remove(audioPath);
        }
    }

    @Implementation
    protected static void nReleaseCache(long nativeThumbCache) {
        sCaches.remove(nativeThumbCache);
    }

    @Resetter
    public static void reset() {
        sCaches.clear();
        sNextHandle.set(1);
    }
}
