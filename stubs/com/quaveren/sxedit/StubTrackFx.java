/*
 * Stand-in for the absent native engine: what a track carries besides its timing, placement and source, hung on the
 * extras of its StubTrack: its effects by kind (StubEffect, in order), text content and style, audio settings, its
 * transition's resource and the keyframes of its properties. Defaults: text size DEFAULT_FONT_SIZE, stroke style
 * FillOverStroke, volume, speed and pitch 1, everything else 0, "" or none.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.types.SXEffectType;
import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;
import com.quaveren.sxedit.types.SXTextStrokeStyle;
import com.quaveren.sxedit.util.PointF;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

@DoNotInstrument
public final class StubTrackFx {
    /** Font size of a new text track (the engine's default is not known). */
    public static final float DEFAULT_FONT_SIZE = 48f;

    /** The track this fx belongs to. */
    final StubTrack track;
    private final List<List<StubEffect>> mEffects = new ArrayList<>();

    volatile String content = "";
    volatile float strokeWidth;
    volatile float fontSize = DEFAULT_FONT_SIZE;
    volatile int tracking;
    volatile String fontFile;
    volatile int strokeStyle = SXTextStrokeStyle.FillOverStroke.ordinal();
    volatile int direction;
    volatile int alignment;
    volatile int textType;
    volatile int boxWidth;
    volatile int boxHeight;
    /** Bubble and text style: SXResource handles, 0 for none. */
    volatile long bubble;
    volatile long textStyle;

    volatile double fadeIn;
    volatile double fadeOut;
    volatile float volume = 1f;
    volatile float speed = 1f;
    volatile float pitch = 1f;

    /** Transition: SXResource handle, 0 for none (its duration is the track's). */
    volatile long transition;

    /** SXKeyframeType value -> time (ms) -> keyframe. */
    private final Map<Integer, TreeMap<Long, Key>> mKeys = new HashMap<>();

    private static final class Key {
        float[] data;
        int interpolator;
        /** in.x, in.y, out.x, out.y of a Bezier keyframe; null for the others. */
        float[] tangents;

        Key(float[] data, int interpolator, float[] tangents) {
            this.data = data;
            this.interpolator = interpolator;
            this.tangents = tangents;
        }
    }

    /**
     * The fx of a track, hung on its extras. A clone's extras start as the original's: StubTrack.copy makes its own
     * copy at once.
     */
    static StubTrackFx of(StubTrack track) {
        if (track == null) {
            return null;
        }
        synchronized (track.extras) {
            StubTrackFx fx = (StubTrackFx) track.extras.get("fx");
            if (fx == null || fx.track != track) {
                fx = fx == null ? new StubTrackFx(track) : fx.copyFor(track);
                track.extras.put("fx", fx);
            }
            return fx;
        }
    }

    /** The fx of the track with that id in the edit of a manager or composite handle (G6), or null. */
    static StubTrackFx of(long manager, String trackId) {
        return of(StubTrack.find(manager, trackId));
    }

    /**
     * What the engine does for template tracks when it draws the edit at a time (for the preview and export stand-ins
     * to call per frame): each template track of the edit that is in a group and visible then draws its template at
     * its own time, so its slots fed by a custom source provider ask the renderer for a texture (StubConfig.drawFrame).
     */
    public static void drawTemplates(StubEdit edit, double time) {
        for (StubTrack track : edit.trackList()) {
            StubResource source = track.resource;
            if (track.type == SXTrack.SX_TRACK_TYPE_TEMPLATE && track.owner == edit && track.group != null
                    && source != null && source.config != null && track.visibleAt(time)) {
                double frame = (time - track.displayTime) * source.config.frameRate;
                source.config.drawFrame((int) Math.floor(frame + 1e-6));
            }
        }
    }

    /** What f reads from the fx of a track (by manager or composite handle and track id), or dflt without a track. */
    static <T> T read(long manager, String trackId, Function<StubTrackFx, T> f, T dflt) {
        StubTrackFx fx = of(manager, trackId);
        return fx == null ? dflt : f.apply(fx);
    }

    /** Runs f on the fx of a track, if there is one. */
    static void write(long manager, String trackId, Consumer<StubTrackFx> f) {
        StubTrackFx fx = of(manager, trackId);
        if (fx != null) {
            f.accept(fx);
        }
    }

    StubTrackFx(StubTrack track) {
        this.track = track;
        for (int i = 0; i < SXEffectType.values().length; i++) {
            mEffects.add(new ArrayList<>());
        }
    }

    /** A copy for a clone of the track: the same effects (new ids), text, audio, transition and keyframes. */
    private synchronized StubTrackFx copyFor(StubTrack clone) {
        StubTrackFx fx = new StubTrackFx(clone);
        for (int i = 0; i < mEffects.size(); i++) {
            for (StubEffect effect : mEffects.get(i)) {
                fx.mEffects.get(i).add(effect.copy());
            }
        }
        fx.content = content;
        fx.strokeWidth = strokeWidth;
        fx.fontSize = fontSize;
        fx.tracking = tracking;
        fx.fontFile = fontFile;
        fx.strokeStyle = strokeStyle;
        fx.direction = direction;
        fx.alignment = alignment;
        fx.textType = textType;
        fx.boxWidth = boxWidth;
        fx.boxHeight = boxHeight;
        fx.bubble = bubble;
        fx.textStyle = textStyle;
        fx.fadeIn = fadeIn;
        fx.fadeOut = fadeOut;
        fx.volume = volume;
        fx.speed = speed;
        fx.pitch = pitch;
        fx.transition = transition;
        for (Map.Entry<Integer, TreeMap<Long, Key>> keys : mKeys.entrySet()) {
            TreeMap<Long, Key> copy = new TreeMap<>();
            keys.getValue().forEach((time, k) -> copy.put(time, new Key(k.data, k.interpolator, k.tangents)));
            fx.mKeys.put(keys.getKey(), copy);
        }
        return fx;
    }

    // ---- effects

    /** Inserts at index; out of range: appended. */
    synchronized long add(StubEffect effect, int index) {
        List<StubEffect> list = mEffects.get(effect.type);
        list.add(index >= 0 && index <= list.size() ? index : list.size(), effect);
        return effect.handle;
    }

    /** A copy of an effect of the same kind, or 0. */
    long copy(int type, long source, int index) {
        StubEffect effect = StubEffect.of(source);
        return effect == null || effect.type != type ? 0 : add(effect.copy(), index);
    }

    synchronized boolean remove(int type, String id) {
        long handle = get(type, id);
        if (handle == 0) {
            return false;
        }
        mEffects.get(type).remove(StubEffect.of(handle));
        Handles.remove(handle);
        return true;
    }

    synchronized long get(int type, String id) {
        for (StubEffect effect : mEffects.get(type)) {
            if (effect.id.equals(id)) {
                return effect.handle;
            }
        }
        return 0;
    }

    synchronized long[] all(int type) {
        return mEffects.get(type).stream().mapToLong(e -> e.handle).toArray();
    }

    synchronized int count(int type) {
        return mEffects.get(type).size();
    }

    // ---- keyframes

    /** Floats a keyframe of the property holds: 2 for position and scale, 1 for rotation and opacity, else 0. */
    private static int size(int type) {
        if (type == SXKeyframeType.POSITION.value || type == SXKeyframeType.SCALE.value) {
            return 2;
        }
        return type == SXKeyframeType.ROTATION.value || type == SXKeyframeType.OPACITY.value ? 1 : 0;
    }

    /** False when the data does not fit the property or the interpolator is none of SXProgressInterpolatorType. */
    synchronized boolean addKey(int type, long time, float[] data, int interpolator, float[] tangents) {
        if (data == null || data.length == 0 || data.length != size(type)
                || interpolator < 0 || interpolator >= SXProgressInterpolatorType.values().length) {
            return false;
        }
        mKeys.computeIfAbsent(type, t -> new TreeMap<>()).put(time, new Key(data, interpolator, tangents));
        return true;
    }

    /** The keyframe at that time, or null. */
    private Key key(int type, long time) {
        TreeMap<Long, Key> keys = mKeys.get(type);
        return keys == null ? null : keys.get(time);
    }

    synchronized boolean setKey(int type, long time, float[] data) {
        Key key = key(type, time);
        if (key == null || data.length != key.data.length) {
            return false;
        }
        key.data = data;
        return true;
    }

    synchronized boolean setInterpolator(int type, long time, int interpolator, float[] tangents) {
        Key key = key(type, time);
        if (key == null || interpolator < 0 || interpolator >= SXProgressInterpolatorType.values().length) {
            return false;
        }
        key.interpolator = interpolator;
        key.tangents = tangents;
        return true;
    }

    synchronized void removeKey(int type, long time) {
        TreeMap<Long, Key> keys = mKeys.get(type);
        if (keys != null) {
            keys.remove(time);
        }
    }

    synchronized int keyCount(int type) {
        TreeMap<Long, Key> keys = mKeys.get(type);
        return keys == null ? 0 : keys.size();
    }

    synchronized void clearKeys(int type) {
        mKeys.remove(type);
    }

    /**
     * Ratio, then the values of the keyframes before and after the time (1 + 2 x size floats); null without keyframes.
     * The ratio is the progress from the one to the other through the first one's curve: its interpolator, or the
     * cubic Bezier through its out tangent and the next one's in tangent (x time, y progress, both 0..1). Before the
     * first keyframe 0, from the last one on 1, both values that keyframe's.
     */
    synchronized float[] ratio(int type, long time) {
        TreeMap<Long, Key> keys = mKeys.get(type);
        if (keys == null || keys.isEmpty()) {
            return null;
        }
        Map.Entry<Long, Key> from = keys.floorEntry(time);
        Map.Entry<Long, Key> to = keys.higherEntry(time);
        Key a = (from == null ? to : from).getValue();
        Key b = (to == null ? from : to).getValue();
        float ratio = from == null ? 0f : to == null ? 1f
                : curve(a, b, (time - from.getKey()) / (float) (to.getKey() - from.getKey()));
        float[] out = new float[1 + 2 * a.data.length];
        out[0] = ratio;
        System.arraycopy(a.data, 0, out, 1, a.data.length);
        System.arraycopy(b.data, 0, out, 1 + a.data.length, b.data.length);
        return out;
    }

    private static float curve(Key a, Key b, float p) {
        if (a.tangents != null) {
            float inX = b.tangents == null ? 1f : b.tangents[0];
            float inY = b.tangents == null ? 1f : b.tangents[1];
            float lo = 0f, hi = 1f, s = p;
            for (int i = 0; i < 30; i++) {
                s = (lo + hi) / 2;
                if (cubic(a.tangents[2], inX, s) < p) {
                    lo = s;
                } else {
                    hi = s;
                }
            }
            return cubic(a.tangents[3], inY, s);
        }
        switch (SXProgressInterpolatorType.values()[a.interpolator]) {
            case HOLD:
                return 0f;
            case EASE_IN:
                return p * p;
            case EASE_OUT:
                return p * (2 - p);
            case EASE_IN_OUT:
                return p * p * (3 - 2 * p);
            default:
                return p;
        }
    }

    private static float cubic(float p1, float p2, float s) {
        float r = 1 - s;
        return 3 * r * r * s * p1 + 3 * r * s * s * p2 + s * s * s;
    }

    /** Fills the map: time -> SXKeyframeData (a Bezier keyframe has no interpolator type). */
    synchronized void fill(int type, Map<Long, SXRenderTrack.SXKeyframeData> out) {
        TreeMap<Long, Key> keys = mKeys.get(type);
        for (Map.Entry<Long, Key> e : keys == null ? Map.<Long, Key>of().entrySet() : keys.entrySet()) {
            Key key = e.getValue();
            SXRenderTrack.SXKeyframeData data = new SXRenderTrack.SXKeyframeData();
            if (key.data.length == 1) {
                data.setFloatValue(key.data[0]);
            } else {
                data.setVec2Value(new PointF(key.data[0], key.data[1]));
            }
            data.setInterpolatorType(
                    key.tangents == null ? SXProgressInterpolatorType.values()[key.interpolator] : null);
            out.put(e.getKey(), data);
        }
    }
}
