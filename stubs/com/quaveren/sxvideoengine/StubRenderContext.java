/*
 * Stand-in for the absent native engine: a render context, the record behind an rc handle. It holds its config
 * (StubConfig), the SXTemplate that made it (null for contexts a compositor makes) and its frame count. Render,
 * player, sticker and filter records keep their own state and find this one with StubRenderContext.of(rc).
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Map;

@DoNotInstrument
public final class StubRenderContext {
    public final StubConfig config;
    public final SXTemplate template;
    /** Frames it renders (realDuration). */
    public final int frames;
    public final long handle;
    /** Extra per-context state other parts of the stand-in hang here (keyed by their own names). */
    public final Map<String, Object> extras = new java.util.concurrent.ConcurrentHashMap<>();

    public StubRenderContext(StubConfig config, SXTemplate template, int frames) {
        this.config = config;
        this.template = template;
        this.frames = frames;
        handle = Handles.put(this);
    }

    /** A context over its config's frames. */
    public StubRenderContext(StubConfig config, SXTemplate template) {
        this(config, template, config.frames);
    }

    /** The render context behind a handle, or null. */
    public static StubRenderContext of(long handle) {
        return Handles.get(handle, StubRenderContext.class);
    }
}
