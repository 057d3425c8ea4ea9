/*
 * Stand-in for the absent native engine: the handles it hands out. Every object the stand-in makes gets a positive
 * handle from one counter; shadows find the object behind a handle here. Thread-safe: natives are called from the
 * main thread and the SDK's worker threads.
 */
package com.quaveren.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class Handles {
    private static final AtomicLong sNext = new AtomicLong();
    private static final Map<Long, Object> sObjects = new ConcurrentHashMap<>();

    private Handles() {
    }

    /** Registers an object and returns its new handle (> 0). */
    public static long put(Object object) {
        long handle = sNext.incrementAndGet();
        sObjects.put(handle, object);
        return handle;
    }

    /** The object behind a handle, or null when there is none of that type. */
    public static <T> T get(long handle, Class<T> type) {
        Object object = sObjects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    public static void remove(long handle) {
        sObjects.remove(handle);
    }

    /** Forgets every object (StandInReset, before each test); handles keep counting, so none is handed out twice. */
    static void reset() {
        sObjects.clear();
    }
}
