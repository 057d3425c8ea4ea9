/*
 * Stand-in for the absent native engine: the record behind a composite handle, a nested timeline of its edit with
 * its own size, frames and groups (at the edit's fps). Its tracks live in the edit's track map.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.UUID;

@DoNotInstrument
public final class StubComposite extends StubTimeline {
    public final StubEdit edit;
    public final String id;
    public final long frames;

    StubComposite(StubEdit edit, String id, int width, int height, long frames) {
        super(width, height);
        this.edit = edit;
        this.id = id;
        this.frames = frames;
    }

    /** A new composite of the edit. */
    public static StubComposite create(StubEdit edit, int width, int height, long frames) {
        StubComposite composite = new StubComposite(edit, UUID.randomUUID().toString(), width, height, frames);
        edit.composites.put(composite.id, composite);
        return composite;
    }

    @Override
    public StubEdit edit() {
        return edit;
    }

    @Override
    double defaultDuration() {
        return frames / fps();
    }
}
