/*
 * Stand-in for the absent native engine: the record behind a track handle. It keeps the track's type, owner
 * timeline (edit or composite), group, source (a held StubResource), size, timing, state and placement, and for
 * media tracks speed, blend mode, freeze, mask and speed curve. A media track lasts as long as its source at its
 * speed; an image lasts IMAGE_DURATION. Placement: the track's centre at position (default the centre of its
 * timeline), scaled and rotated (degrees) about it; transform() is that placement as a row-major 3x3 matrix.
 * Other parts of the stand-in hang their state (effects, text style, audio fields, keyframes) on extras.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@DoNotInstrument
public final class StubTrack {
    /** Seconds an image lasts as a media track (the stand-in's choice). */
    public static final double IMAGE_DURATION = 3.0;

    public final long handle;
    public final String id;
    /** SXTrack.SX_TRACK_TYPE_*. */
    public final int type;
    public final StubEdit edit;
    /** The edit or composite the track was made in. */
    public final StubTimeline owner;
    public volatile StubGroup group;
    /** The source (held), or null. */
    public volatile StubResource resource;
    public volatile int width;
    public volatile int height;
    public volatile boolean staticImage;
    /** Seconds of the source at speed 1. */
    public volatile double sourceDuration;
    public volatile double duration;
    public volatile double displayTime;
    public volatile double startTime;
    public volatile double offsetTime;
    public volatile boolean enabled = true;
    public volatile boolean loop;
    public volatile float[] position;
    public volatile float[] scale = {1, 1};
    public volatile float rotation;
    public volatile float opacity = 1;
    public volatile boolean flipH;
    public volatile boolean flipV;
    public volatile double speed = 1;
    /** SXBlendMode value. */
    public volatile int blendMode;
    /** Seconds, or negative: not frozen. */
    public volatile double freezeTime = -1;
    public volatile StubShape mask;
    public volatile boolean inverseMask;
    public volatile float[] maskTransform = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    public volatile StubShape speedCurve;
    public volatile double speedCurveRatio;
    /** Seconds of the transition into the next track (0: none). */
    public volatile double transitionDuration;
    public final Map<String, Object> extras = new ConcurrentHashMap<>();

    private StubTrack(StubTimeline owner, int type, String id) {
        this.owner = owner;
        this.edit = owner.edit();
        this.type = type;
        this.id = id != null ? id : UUID.randomUUID().toString();
        position = new float[]{owner.width / 2f, owner.height / 2f};
        handle = Handles.put(this);
    }

    /** A record of no track (handle 0, disabled, no size): what calls on a deleted or unknown track read and write. */
    private StubTrack() {
        owner = null;
        edit = null;
        type = -1;
        id = "";
        enabled = false;
        position = new float[2];
        handle = 0;
    }

    public static StubTrack none() {
        return new StubTrack();
    }

    /** A new track of the type in the owner timeline, registered with its edit; sized by the resource if any. */
    public static StubTrack create(StubTimeline owner, int type, StubResource resource, double duration) {
        StubTrack track = new StubTrack(owner, type, null);
        track.setSource(resource);
        if (duration > 0 || resource == null) {
            track.duration = duration;
        }
        track.edit.tracks.put(track.id, track);
        return track;
    }

    public static StubTrack of(long handle) {
        return Handles.get(handle, StubTrack.class);
    }

    /** The track with the id in the edit behind a manager or composite handle, whatever owner type is sent (G6). */
    public static StubTrack find(long managerOrComposite, String id) {
        StubEdit edit = StubEdit.of(managerOrComposite);
        return edit == null ? null : edit.track(id);
    }

    /** Takes size, duration and kind from the resource (media facts). */
    public void setSource(StubResource source) {
        resource = source;
        if (source == null) {
            return;
        }
        if (source.size != null) {
            width = source.size[0];
            height = source.size[1];
        }
        staticImage = source.isImage();
        sourceDuration = staticImage ? IMAGE_DURATION : source.duration;
        duration = sourceDuration / speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
        if (resource != null && speed > 0) {
            duration = sourceDuration / speed;
        }
    }

    public void moveTo(double time) {
        displayTime = time;
        StubGroup g = group;
        if (g != null) {
            g.sort();
        }
    }

    public double end() {
        return displayTime + duration;
    }

    public boolean visibleAt(double time) {
        return enabled && displayTime <= time && time < end();
    }

    /** {width, height}, or null for a track without a picture. */
    public int[] size() {
        return width > 0 && height > 0 ? new int[]{width, height} : null;
    }

    /** Whether its placed box (position +- size x scale / 2, unrotated) holds the point. */
    public boolean contains(float x, float y) {
        float[] p = position, s = scale;
        float hw = Math.abs(width * s[0]) / 2, hh = Math.abs(height * s[1]) / 2;
        return width > 0 && height > 0 && x >= p[0] - hw && x <= p[0] + hw && y >= p[1] - hh && y <= p[1] + hh;
    }

    /** Translate(position) x rotate(rotation) x scale(scale), row-major. */
    public float[] transform() {
        double r = Math.toRadians(rotation);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        float[] p = position, k = scale;
        return new float[]{c * k[0], -s * k[1], p[0], s * k[0], c * k[1], p[1], 0, 0, 1};
    }

    public void setTransform(float[] m) {
        position = new float[]{m[2], m[5]};
        scale = new float[]{(float) Math.hypot(m[0], m[3]), (float) Math.hypot(m[1], m[4])};
        rotation = (float) Math.toDegrees(Math.atan2(m[3], m[0]));
    }

    /** Centres it in its timeline, scaled to fit inside (less margin on each side) or to cover it. */
    public void fit(boolean cover, int margin) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float sx = (owner.width - (cover ? 0 : 2f * margin)) / width;
        float sy = (owner.height - (cover ? 0 : 2f * margin)) / height;
        float s = cover ? Math.max(sx, sy) : Math.min(sx, sy);
        scale = new float[]{s, s};
        position = new float[]{owner.width / 2f, owner.height / 2f};
    }

    /** A copy with a new id and handle, in no group, registered with the edit. */
    public StubTrack copy() {
        StubTrack copy = new StubTrack(owner, type, null);
        copyInto(copy);
        copy.resource = resource == null ? null : resource.held();
        copy.mask = mask == null ? null : mask.held();
        copy.speedCurve = speedCurve == null ? null : speedCurve.held();
        copy.extras.putAll(extras);
        StubTrackFx.of(copy);
        edit.tracks.put(copy.id, copy);
        return copy;
    }

    private void copyInto(StubTrack t) {
        t.width = width;
        t.height = height;
        t.staticImage = staticImage;
        t.sourceDuration = sourceDuration;
        t.duration = duration;
        t.displayTime = displayTime;
        t.startTime = startTime;
        t.offsetTime = offsetTime;
        t.enabled = enabled;
        t.loop = loop;
        t.position = position.clone();
        t.scale = scale.clone();
        t.rotation = rotation;
        t.opacity = opacity;
        t.flipH = flipH;
        t.flipV = flipV;
        t.speed = speed;
        t.blendMode = blendMode;
        t.freezeTime = freezeTime;
        t.inverseMask = inverseMask;
        t.maskTransform = maskTransform.clone();
        t.speedCurveRatio = speedCurveRatio;
        t.transitionDuration = transitionDuration;
    }

    // ---- JSON (StubEdit.toJson / fromJson)

    JSONObject toJson() throws JSONException {
        StubResource r = resource;
        JSONObject json = new JSONObject().put("id", id).put("type", type)
                .put("owner", owner instanceof StubComposite ? ((StubComposite) owner).id : null)
                .put("width", width).put("height", height).put("staticImage", staticImage)
                .put("sourceDuration", sourceDuration).put("duration", duration).put("displayTime", displayTime)
                .put("startTime", startTime).put("offsetTime", offsetTime).put("enabled", enabled).put("loop", loop)
                .put("position", new JSONArray(position)).put("scale", new JSONArray(scale))
                .put("rotation", rotation).put("opacity", opacity).put("flipH", flipH).put("flipV", flipV)
                .put("speed", speed).put("blendMode", blendMode).put("freezeTime", freezeTime)
                .put("inverseMask", inverseMask).put("maskTransform", new JSONArray(maskTransform))
                .put("transitionDuration", transitionDuration);
        if (r != null) {
            json.put("source", new JSONObject().put("path", r.path).put("type", r.type)
                    .put("composite", r.composite == null ? null : r.composite.id));
        }
        return json;
    }

    static StubTrack fromJson(StubEdit edit, JSONObject json) throws JSONException {
        String owner = json.optString("owner", null);
        StubTrack t = new StubTrack(owner == null ? edit : edit.composite(owner), json.getInt("type"),
                json.getString("id"));
        JSONObject source = json.optJSONObject("source");
        if (source != null) {
            String composite = source.optString("composite", null);
            t.resource = composite != null ? StubResource.fromComposite(edit.composite(composite), true)
                    : StubResource.fromFile(source.optString("path", null), source.getInt("type"), true);
        }
        t.width = json.getInt("width");
        t.height = json.getInt("height");
        t.staticImage = json.getBoolean("staticImage");
        t.sourceDuration = json.getDouble("sourceDuration");
        t.duration = json.getDouble("duration");
        t.displayTime = json.getDouble("displayTime");
        t.startTime = json.getDouble("startTime");
        t.offsetTime = json.getDouble("offsetTime");
        t.enabled = json.getBoolean("enabled");
        t.loop = json.getBoolean("loop");
        t.position = floats(json.getJSONArray("position"));
        t.scale = floats(json.getJSONArray("scale"));
        t.rotation = (float) json.getDouble("rotation");
        t.opacity = (float) json.getDouble("opacity");
        t.flipH = json.getBoolean("flipH");
        t.flipV = json.getBoolean("flipV");
        t.speed = json.getDouble("speed");
        t.blendMode = json.getInt("blendMode");
        t.freezeTime = json.getDouble("freezeTime");
        t.inverseMask = json.getBoolean("inverseMask");
        t.maskTransform = floats(json.getJSONArray("maskTransform"));
        t.transitionDuration = json.getDouble("transitionDuration");
        return t;
    }

    private static float[] floats(JSONArray array) throws JSONException {
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}
