/*
 * Stand-in for the absent native engine: what an edit and a nested composite have in common, a size, an optional
 * explicit duration and an ordered list of track groups. Without an explicit duration a timeline lasts as long as
 * its default (an edit: its content end; a composite: its frames).
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@DoNotInstrument
public abstract class StubTimeline {
    public final long handle;
    public volatile int width;
    public volatile int height;
    /** Seconds, or a negative value: none set. */
    public volatile double explicitDuration = -1;
    public final List<StubGroup> groups = new CopyOnWriteArrayList<>();

    StubTimeline(int width, int height) {
        this.width = width;
        this.height = height;
        handle = Handles.put(this);
    }

    /** The edit this timeline belongs to (itself for an edit). */
    public abstract StubEdit edit();

    public double fps() {
        return edit().fps;
    }

    abstract double defaultDuration();

    public double duration() {
        double d = explicitDuration;
        return d >= 0 ? d : defaultDuration();
    }

    public long frames() {
        return Math.round(duration() * fps());
    }

    /** The latest end (display time + duration) of the enabled tracks in this timeline's groups. */
    public double contentEnd(boolean excludeAudio) {
        double end = 0;
        for (StubGroup group : groups) {
            for (StubTrack track : group.tracks) {
                if (track.enabled && !(excludeAudio && track.type == SXTrack.SX_TRACK_TYPE_AUDIO)) {
                    end = Math.max(end, track.end());
                }
            }
        }
        return end;
    }

    /** A new empty group at index (clamped; negative: appended). */
    public synchronized StubGroup addGroup(int index) {
        StubGroup group = new StubGroup(this, null);
        groups.add(index < 0 || index > groups.size() ? groups.size() : index, group);
        return group;
    }

    public StubGroup group(String id) {
        for (StubGroup group : groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    /** Removes the group; its tracks leave the timeline. */
    public synchronized void deleteGroup(String id) {
        StubGroup group = group(id);
        if (group != null) {
            group.clear();
            groups.remove(group);
            Handles.remove(group.handle);
        }
    }

    public synchronized void moveGroup(String id, int index) {
        StubGroup group = group(id);
        if (group != null) {
            groups.remove(group);
            groups.add(Math.max(0, Math.min(index, groups.size())), group);
        }
    }

    public long[] groupHandles() {
        Object[] list = groups.toArray();
        long[] handles = new long[list.length];
        for (int i = 0; i < list.length; i++) {
            handles[i] = ((StubGroup) list[i]).handle;
        }
        return handles;
    }

    /**
     * The topmost track visible at the edit's current time (last group first, last track of a group first) whose
     * box holds the point (x, y) in this timeline's pixels, of the given type unless type is negative; or null.
     */
    public StubTrack hitTest(float x, float y, int type) {
        double time = edit().currentTime;
        for (int g = groups.size() - 1; g >= 0; g--) {
            List<StubTrack> tracks = groups.get(g).tracks;
            for (int t = tracks.size() - 1; t >= 0; t--) {
                StubTrack track = tracks.get(t);
                if ((type < 0 || track.type == type) && track.visibleAt(time) && track.contains(x, y)) {
                    return track;
                }
            }
        }
        return null;
    }
}
