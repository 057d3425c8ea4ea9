/*
 * Stand-in for the absent native engine: one keyframe stream of a slot (a key of the layer's "ks"), addressed by
 * "<UI key>/<stream>". It keeps a default value and time (ms) -> keyframe; values are Float, float[] or String.
 * Interpolation between two keyframes follows the first one's type: linear, hold, or the cubic Bezier through its
 * out point and the next one's in point.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.common.editable.SXInterpolatorType;

import org.json.JSONArray;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Map;
import java.util.TreeMap;

@DoNotInstrument
public final class StubStream {
    public final String path;
    private Object mDefault;
    private final TreeMap<Long, Key> mKeys = new TreeMap<>();

    static final class Key {
        Object value;
        int interpolator;
        /** Bezier handles: out of this key, in of the next. */
        float inX = 1f, inY = 1f, outX, outY;

        Key(Object value, int interpolator) {
            this.value = value;
            this.interpolator = interpolator;
        }
    }

    StubStream(String path, Object value) {
        this.path = path;
        mDefault = value;
    }

    /** A stream value from JSON or from the caller: Float, float[] or String; null when of no such shape. */
    static Object value(Object o) {
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        }
        if (o instanceof float[] || o instanceof String) {
            return o;
        }
        if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            float[] values = new float[array.length()];
            for (int i = 0; i < values.length; i++) {
                if (!(array.opt(i) instanceof Number)) {
                    return null;
                }
                values[i] = ((Number) array.opt(i)).floatValue();
            }
            return values;
        }
        return null;
    }

    /** The caller's value in this stream's shape, or null when it does not fit. */
    private Object fit(Object o) {
        Object v = value(o);
        if (v == null || v.getClass() != mDefault.getClass()) {
            return null;
        }
        if (v instanceof float[] && ((float[]) v).length != ((float[]) mDefault).length) {
            return null;
        }
        return v;
    }

    public synchronized Object defaultValue() {
        return mDefault;
    }

    public synchronized boolean hasKeyframes() {
        return !mKeys.isEmpty();
    }

    public synchronized boolean setDefault(Object value) {
        Object v = fit(value);
        if (v != null) {
            mDefault = v;
        }
        return v != null;
    }

    public synchronized boolean addKey(long timeMs, Object value, int interpolator) {
        Object v = fit(value);
        if (v == null || interpolator < 0 || interpolator >= SXInterpolatorType.values().length) {
            return false;
        }
        mKeys.put(timeMs, new Key(v, interpolator));
        return true;
    }

    public synchronized boolean addBezierKey(long timeMs, Object value, float inX, float inY, float outX, float outY) {
        if (!addKey(timeMs, value, SXInterpolatorType.BEZIER.ordinal())) {
            return false;
        }
        Key key = mKeys.get(timeMs);
        key.inX = inX;
        key.inY = inY;
        key.outX = outX;
        key.outY = outY;
        return true;
    }

    /** Changes the value of an existing keyframe. */
    public synchronized boolean setKey(long timeMs, Object value) {
        Key key = mKeys.get(timeMs);
        Object v = fit(value);
        if (key == null || v == null) {
            return false;
        }
        key.value = v;
        return true;
    }

    public synchronized boolean removeKey(long timeMs) {
        return mKeys.remove(timeMs) != null;
    }

    public synchronized void clearKeys() {
        mKeys.clear();
    }

    /** Adds a difference to every keyframe's value; false without keyframes or for a text stream. */
    public synchronized boolean shiftKeys(Object difference) {
        Object d = fit(difference);
        if (d == null || d instanceof String || mKeys.isEmpty()) {
            return false;
        }
        for (Key key : mKeys.values()) {
            key.value = mix(key.value, d, 1f, true);
        }
        return true;
    }

    /**
     * Fills "ratio" (progress 0..1 from the keyframe at or before the time to the next one) and "value" (the value at
     * that time); nothing without keyframes.
     */
    @SuppressWarnings("unchecked")
    public synchronized void interpolate(long timeMs, Map<String, ?> out) {
        Map<String, Object> map = (Map<String, Object>) out;
        Map.Entry<Long, Key> from = mKeys.floorEntry(timeMs);
        Map.Entry<Long, Key> to = mKeys.higherEntry(timeMs);
        if (from == null && to == null) {
            return;
        }
        float ratio;
        Object value;
        if (from == null || to == null) {
            ratio = from == null ? 0f : 1f;
            value = (from == null ? to : from).getValue().value;
        } else {
            float p = (timeMs - from.getKey()) / (float) (to.getKey() - from.getKey());
            Key k = from.getValue();
            if (k.interpolator == SXInterpolatorType.HOLD.ordinal()) {
                ratio = 0f;
            } else if (k.interpolator == SXInterpolatorType.BEZIER.ordinal()) {
                ratio = bezier(k.outX, k.outY, to.getValue().inX, to.getValue().inY, p);
            } else {
                ratio = p;
            }
            value = mix(k.value, to.getValue().value, ratio, false);
        }
        map.put("ratio", ratio);
        map.put("value", value);
    }

    /** a + (b - a) * t, or a + b when add; a String holds. */
    private static Object mix(Object a, Object b, float t, boolean add) {
        if (a instanceof Float) {
            float x = (Float) a, y = (Float) b;
            return add ? x + y : x + (y - x) * t;
        }
        if (a instanceof float[]) {
            float[] x = (float[]) a, y = (float[]) b, r = new float[x.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = add ? x[i] + y[i] : x[i] + (y[i] - x[i]) * t;
            }
            return r;
        }
        return a;
    }

    /** y of the cubic Bezier (0,0) (x1,y1) (x2,y2) (1,1) at the given x, by bisection. */
    private static float bezier(float x1, float y1, float x2, float y2, float x) {
        float lo = 0f, hi = 1f, s = x;
        for (int i = 0; i < 30; i++) {
            s = (lo + hi) / 2;
            if (cubic(x1, x2, s) < x) {
                lo = s;
            } else {
                hi = s;
            }
        }
        return cubic(y1, y2, s);
    }

    private static float cubic(float p1, float p2, float s) {
        float r = 1 - s;
        return 3 * r * r * s * p1 + 3 * r * s * s * p2 + s * s * s;
    }
}
