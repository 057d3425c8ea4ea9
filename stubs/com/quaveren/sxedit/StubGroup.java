/*
 * Stand-in for the absent native engine: the record behind a track-group handle. A group holds tracks of its
 * timeline in display-time order; a track is in one group at most.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@DoNotInstrument
public final class StubGroup {
    public final long handle;
    public final String id;
    public final StubTimeline timeline;
    /** In display-time order. */
    public final List<StubTrack> tracks = new CopyOnWriteArrayList<>();

    StubGroup(StubTimeline timeline, String id) {
        this.timeline = timeline;
        this.id = id != null ? id : UUID.randomUUID().toString();
        handle = Handles.put(this);
    }

    public static StubGroup of(long handle) {
        return Handles.get(handle, StubGroup.class);
    }

    /** Puts the track (leaving its former group) into this group at the display time. */
    public void add(StubTrack track, double displayTime) {
        synchronized (timeline.edit()) {
            if (track.group != null) {
                track.group.remove(track);
            }
            track.displayTime = displayTime;
            track.group = this;
            tracks.add(track);
            sort();
        }
    }

    void sort() {
        tracks.sort(Comparator.comparingDouble(t -> t.displayTime));
    }

    public boolean remove(StubTrack track) {
        synchronized (timeline.edit()) {
            if (track == null || !tracks.remove(track)) {
                return false;
            }
            track.group = null;
            return true;
        }
    }

    public void clear() {
        for (StubTrack track : tracks) {
            remove(track);
        }
    }

    public StubTrack track(String id) {
        for (StubTrack track : tracks) {
            if (track.id.equals(id)) {
                return track;
            }
        }
        return null;
    }

    /** The track before (step -1) or after (step 1) the one with the id, or null. */
    public StubTrack neighbour(String id, int step) {
        List<StubTrack> list = new ArrayList<>(tracks);
        int i = list.indexOf(track(id));
        return i < 0 || i + step < 0 || i + step >= list.size() ? null : list.get(i + step);
    }

    /**
     * Splits the track at time (on the timeline): it ends there, and a copy with a new id covers the rest, in this
     * group. Null when the time is not inside the track.
     */
    public StubTrack split(String id, double time) {
        synchronized (timeline.edit()) {
            StubTrack track = track(id);
            if (track == null || time <= track.displayTime || time >= track.end()) {
                return null;
            }
            StubTrack tail = track.copy();
            double head = time - track.displayTime;
            tail.startTime = track.startTime + head * track.speed;
            tail.duration = track.duration - head;
            track.duration = head;
            add(tail, time);
            return tail;
        }
    }

    /** The latest end of its tracks, audio tracks skipped when excludeAudio. */
    public double duration(boolean excludeAudio) {
        double end = 0;
        for (StubTrack track : tracks) {
            if (!(excludeAudio && track.type == SXTrack.SX_TRACK_TYPE_AUDIO)) {
                end = Math.max(end, track.end());
            }
        }
        return end;
    }

    /**
     * Lays the tracks end to end from 0 in their order; with processTransition each one starts earlier by the
     * transition duration of the one before it.
     */
    public void arrange(boolean processTransition) {
        synchronized (timeline.edit()) {
            double time = 0;
            for (StubTrack track : tracks) {
                track.displayTime = time;
                time = track.end() - (processTransition ? track.transitionDuration : 0);
            }
        }
    }

    public long[] trackHandles() {
        Object[] list = tracks.toArray();
        long[] handles = new long[list.length];
        for (int i = 0; i < list.length; i++) {
            handles[i] = ((StubTrack) list[i]).handle;
        }
        return handles;
    }
}
