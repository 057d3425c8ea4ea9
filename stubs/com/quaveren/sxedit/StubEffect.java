/*
 * Stand-in for the absent native engine: one effect of a track (filter, animation, text animation, track animation,
 * video effect or generic effect), the record behind an effect handle. It keeps what the caller sets. An effect made
 * from a resource (a folder with a config.json, read as the template stand-in reads it: StubResource, StubConfig)
 * takes its cycle from it, frames / fr; a generic effect keeps its attributes.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@DoNotInstrument
public final class StubEffect {
    public final long handle;
    public final String id;
    /** SXEffectType ordinal. */
    public final int type;
    /** SXGenericEffectType value, -1 for the other kinds. */
    public final int genericType;
    /** Held SXResource handle (0 for none). */
    volatile long resource;
    volatile double cycle;
    volatile double start;
    volatile double duration;
    volatile float speed = 1f;
    volatile float alpha = 1f;
    volatile int follow;
    volatile int extend;
    /** Generic effect attributes: numbers and colours (ARGB). */
    final Map<String, Number> attributes = new ConcurrentHashMap<>();
    final Map<String, Integer> colors = new ConcurrentHashMap<>();

    StubEffect(int type, int genericType, double duration) {
        this.type = type;
        this.genericType = genericType;
        this.duration = duration;
        cycle = duration;
        handle = Handles.put(this);
        id = "effect-" + handle;
    }

    /** A copy with a new handle and id. */
    StubEffect copy() {
        StubEffect e = new StubEffect(type, genericType, duration);
        e.resource = resource;
        e.cycle = cycle;
        e.start = start;
        e.speed = speed;
        e.alpha = alpha;
        e.follow = follow;
        e.extend = extend;
        e.attributes.putAll(attributes);
        e.colors.putAll(colors);
        return e;
    }

    /** Takes a resource (held copy): false unless it is a folder with a readable config.json (its time: one cycle). */
    boolean setResource(long handle) {
        StubResource r = StubResource.of(handle);
        if (r == null || r.config == null) {
            return false;
        }
        r = r.held ? r : r.held();
        resource = r.handle;
        cycle = r.duration;
        return true;
    }

    /** A held resource of a folder with a readable config.json (an effect, transition, bubble...), or 0. */
    static long folder(String path, int type) {
        StubResource r = path == null ? null : StubResource.fromFile(path, type, true);
        return r != null && r.config != null ? r.handle : 0;
    }

    public static StubEffect of(long handle) {
        return Handles.get(handle, StubEffect.class);
    }
}
