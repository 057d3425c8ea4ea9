/*
 * Stand-in for the absent native engine: the record behind an SXEditManager handle. It keeps the edit's size, fps,
 * background (ARGB), current time, its groups, every track made in it or in its composites (by id, ids unique
 * across both) and its composites (by id). Its duration is the explicit one, else the content end. toJson/fromJson
 * save and restore the edit, its composites, groups and tracks (timing, state, placement, sources) with the same ids;
 * sources are read again from their files. A track's effects, text, audio fields, keyframes, mask shape, speed curve
 * and template replace JSON are not saved.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@DoNotInstrument
public final class StubEdit extends StubTimeline {
    public final double fps;
    /** ARGB, opaque black until set. */
    public volatile int background = 0xFF000000;
    /** Seconds: the preview's time (what the hit test looks at). */
    public volatile double currentTime;
    /** Every track of the edit and of its composites, by id, in the order made; iterate over trackList(). */
    public final Map<String, StubTrack> tracks = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, StubComposite> composites = Collections.synchronizedMap(new LinkedHashMap<>());
    /** State other parts of the stand-in hang on the edit (preview, export, audio mix). */
    public final Map<String, Object> extras = new ConcurrentHashMap<>();

    public StubEdit(int width, int height, double fps) {
        super(width, height);
        this.fps = fps;
    }

    /** The edit behind an edit or composite handle (G6: callers mix them), or null. */
    public static StubEdit of(long handle) {
        StubEdit edit = Handles.get(handle, StubEdit.class);
        if (edit != null) {
            return edit;
        }
        StubComposite composite = Handles.get(handle, StubComposite.class);
        return composite != null ? composite.edit : null;
    }

    @Override
    public StubEdit edit() {
        return this;
    }

    @Override
    double defaultDuration() {
        return contentEnd(false);
    }

    public StubTrack track(String id) {
        return id == null ? null : tracks.get(id);
    }

    public StubComposite composite(String id) {
        return id == null ? null : composites.get(id);
    }

    public List<StubTrack> trackList() {
        synchronized (tracks) {
            return new ArrayList<>(tracks.values());
        }
    }

    public List<StubComposite> compositeList() {
        synchronized (composites) {
            return new ArrayList<>(composites.values());
        }
    }

    public void deleteTrack(String id) {
        StubTrack track = tracks.remove(id == null ? "" : id);
        if (track != null) {
            if (track.group != null) {
                track.group.remove(track);
            }
            Handles.remove(track.handle);
        }
    }

    public void deleteComposite(String id) {
        StubComposite composite = composites.remove(id == null ? "" : id);
        if (composite != null) {
            for (StubTrack track : trackList()) {
                if (track.owner == composite) {
                    deleteTrack(track.id);
                }
            }
            Handles.remove(composite.handle);
        }
    }

    /** Forgets the edit and everything in it. */
    public void destroy() {
        for (StubComposite composite : compositeList()) {
            deleteComposite(composite.id);
        }
        for (StubTrack track : trackList()) {
            deleteTrack(track.id);
        }
        for (StubGroup group : groups) {
            Handles.remove(group.handle);
        }
        Handles.remove(handle);
    }

    // ---- JSON

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("width", width).put("height", height).put("fps", fps).put("background", background);
            json.put("duration", explicitDuration);
            JSONArray composites = new JSONArray();
            for (StubComposite composite : compositeList()) {
                composites.put(new JSONObject().put("id", composite.id).put("width", composite.width)
                        .put("height", composite.height).put("frames", composite.frames)
                        .put("duration", composite.explicitDuration).put("groups", groupsJson(composite)));
            }
            json.put("composites", composites).put("groups", groupsJson(this));
            JSONArray tracks = new JSONArray();
            for (StubTrack track : trackList()) {
                tracks.put(track.toJson());
            }
            return json.put("tracks", tracks).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray groupsJson(StubTimeline timeline) throws JSONException {
        JSONArray groups = new JSONArray();
        for (StubGroup group : timeline.groups) {
            JSONArray ids = new JSONArray();
            for (StubTrack track : group.tracks) {
                ids.put(track.id);
            }
            groups.put(new JSONObject().put("id", group.id).put("tracks", ids));
        }
        return groups;
    }

    /** An edit rebuilt from toJson's text, with the same ids; null when the text is not such JSON. */
    public static StubEdit fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            StubEdit edit = new StubEdit(json.getInt("width"), json.getInt("height"), json.getDouble("fps"));
            edit.background = json.getInt("background");
            edit.explicitDuration = json.getDouble("duration");
            JSONArray composites = json.getJSONArray("composites");
            for (int i = 0; i < composites.length(); i++) {
                JSONObject c = composites.getJSONObject(i);
                StubComposite composite = new StubComposite(edit, c.getString("id"), c.getInt("width"),
                        c.getInt("height"), c.getLong("frames"));
                composite.explicitDuration = c.getDouble("duration");
                edit.composites.put(composite.id, composite);
            }
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                StubTrack track = StubTrack.fromJson(edit, tracks.getJSONObject(i));
                edit.tracks.put(track.id, track);
            }
            restoreGroups(edit, edit, json.getJSONArray("groups"));
            for (int i = 0; i < composites.length(); i++) {
                JSONObject c = composites.getJSONObject(i);
                restoreGroups(edit, edit.composite(c.getString("id")), c.getJSONArray("groups"));
            }
            return edit;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    private static void restoreGroups(StubEdit edit, StubTimeline timeline, JSONArray groups) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            StubGroup group = new StubGroup(timeline, g.getString("id"));
            timeline.groups.add(group);
            JSONArray ids = g.getJSONArray("tracks");
            for (int j = 0; j < ids.length(); j++) {
                StubTrack track = edit.track(ids.getString(j));
                group.add(track, track.displayTime);
            }
        }
    }
}
