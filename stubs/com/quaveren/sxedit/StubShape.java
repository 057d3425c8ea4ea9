/*
 * Stand-in for the absent native engine: the record behind an SXShape handle. Drawing ops are kept as path segments
 * (rect, round rect, ellipse and circle as lines and cubic arcs) in the shape's own coordinates; rotate, translate,
 * scale and applyTransform compose one matrix (row-major 3x3, each applied after the earlier ones) that maps them
 * when the path is replayed onto a Path or boxed.
 */
package com.quaveren.sxedit;

import android.graphics.Path;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
public final class StubShape {
    /** Bezier handle length of a quarter ellipse. */
    private static final float K = 0.5522848f;
    /** Segments: {'M'|'L'|'Q'|'C'|'Z', coordinates...}. */
    private final List<float[]> mSegments = new ArrayList<>();
    private float[] mMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    public final boolean held;
    public final long handle;

    public StubShape(boolean held) {
        this.held = held;
        handle = Handles.put(this);
    }

    /** A record of no shape (handle 0, unregistered): what calls on an unknown handle change. */
    private StubShape() {
        held = true;
        handle = 0;
    }

    public static StubShape none() {
        return new StubShape();
    }

    public static StubShape of(long handle) {
        return Handles.get(handle, StubShape.class);
    }

    /** The same shape, held by the engine (a track's mask or speed curve). */
    public synchronized StubShape held() {
        StubShape copy = new StubShape(true);
        copy.mSegments.addAll(mSegments);
        copy.mMatrix = mMatrix.clone();
        return copy;
    }

    public synchronized void clear() {
        mSegments.clear();
        mMatrix = new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    }

    public synchronized void add(char op, float... points) {
        float[] segment = new float[points.length + 1];
        segment[0] = op;
        System.arraycopy(points, 0, segment, 1, points.length);
        mSegments.add(segment);
    }

    public void rect(float x, float y, float w, float h) {
        add('M', x, y);
        add('L', x + w, y);
        add('L', x + w, y + h);
        add('L', x, y + h);
        add('Z');
    }

    /** A rectangle with corners of radius r (at most half of each side). */
    public void roundRect(float x, float y, float w, float h, float r) {
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        float k = r * (1 - K);
        add('M', x + r, y);
        add('L', x + w - r, y);
        add('C', x + w - k, y, x + w, y + k, x + w, y + r);
        add('L', x + w, y + h - r);
        add('C', x + w, y + h - k, x + w - k, y + h, x + w - r, y + h);
        add('L', x + r, y + h);
        add('C', x + k, y + h, x, y + h - k, x, y + h - r);
        add('L', x, y + r);
        add('C', x, y + k, x + k, y, x + r, y);
        add('Z');
    }

    public void ellipse(float cx, float cy, float rx, float ry) {
        float kx = rx * K, ky = ry * K;
        add('M', cx + rx, cy);
        add('C', cx + rx, cy + ky, cx + kx, cy + ry, cx, cy + ry);
        add('C', cx - kx, cy + ry, cx - rx, cy + ky, cx - rx, cy);
        add('C', cx - rx, cy - ky, cx - kx, cy - ry, cx, cy - ry);
        add('C', cx + kx, cy - ry, cx + rx, cy - ky, cx + rx, cy);
        add('Z');
    }

    /** Applies the row-major 3x3 matrix m after the current one. */
    public synchronized void transform(float[] m) {
        float[] a = mMatrix, r = new float[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] = m[i * 3] * a[j] + m[i * 3 + 1] * a[3 + j] + m[i * 3 + 2] * a[6 + j];
            }
        }
        mMatrix = r;
    }

    public void rotate(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        transform(new float[]{c, -s, 0, s, c, 0, 0, 0, 1});
    }

    /** The segments with the matrix applied. */
    private synchronized List<float[]> mapped() {
        List<float[]> list = new ArrayList<>();
        float[] m = mMatrix;
        for (float[] segment : mSegments) {
            float[] p = segment.clone();
            for (int i = 1; i + 1 < p.length; i += 2) {
                float x = segment[i], y = segment[i + 1];
                float w = m[6] * x + m[7] * y + m[8];
                p[i] = (m[0] * x + m[1] * y + m[2]) / w;
                p[i + 1] = (m[3] * x + m[4] * y + m[5]) / w;
            }
            list.add(p);
        }
        return list;
    }

    /** Replays the shape onto path. */
    public void replay(Path path) {
        for (float[] p : mapped()) {
            switch ((char) p[0]) {
                case 'M': path.moveTo(p[1], p[2]); break;
                case 'L': path.lineTo(p[1], p[2]); break;
                case 'Q': path.quadTo(p[1], p[2], p[3], p[4]); break;
                case 'C': path.cubicTo(p[1], p[2], p[3], p[4], p[5], p[6]); break;
                default: path.close(); break;
            }
        }
    }

    /** Writes x, y, width, height of the mapped shape's exact bounds into box (zeros when empty). */
    public void box(float[] box) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        float lastX = 0, lastY = 0;
        for (float[] p : mapped()) {
            if (p.length < 3) {
                continue;
            }
            int n = p.length - 1;
            float[] c = new float[n + 2];
            c[0] = lastX;
            c[1] = lastY;
            System.arraycopy(p, 1, c, 2, n);
            if (p[0] == 'M' || p[0] == 'L') {
                include(b, p[1], p[2]);
            } else {
                for (int axis = 0; axis < 2; axis++) {
                    for (double t : extrema(c, axis)) {
                        include(b, point(c, 0, t), point(c, 1, t));
                    }
                }
                include(b, c[c.length - 2], c[c.length - 1]);
            }
            lastX = p[n - 1];
            lastY = p[n];
        }
        boolean empty = b[0] > b[2];
        box[0] = empty ? 0 : b[0];
        box[1] = empty ? 0 : b[1];
        box[2] = empty ? 0 : b[2] - b[0];
        box[3] = empty ? 0 : b[3] - b[1];
    }

    private static void include(float[] b, float x, float y) {
        b[0] = Math.min(b[0], x);
        b[1] = Math.min(b[1], y);
        b[2] = Math.max(b[2], x);
        b[3] = Math.max(b[3], y);
    }

    /** The point at t of the Bezier curve with control points c (x, y pairs), on one axis. */
    private static float point(float[] c, int axis, double t) {
        int n = c.length / 2 - 1;
        double[] v = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            v[i] = c[i * 2 + axis];
        }
        for (int r = n; r > 0; r--) {
            for (int i = 0; i < r; i++) {
                v[i] = v[i] * (1 - t) + v[i + 1] * t;
            }
        }
        return (float) v[0];
    }

    /** Parameters in (0, 1) where the quadratic or cubic Bezier c turns on one axis. */
    private static List<Double> extrema(float[] c, int axis) {
        List<Double> ts = new ArrayList<>();
        double a, b, d;
        if (c.length == 6) {
            double p0 = c[axis], p1 = c[2 + axis], p2 = c[4 + axis];
            double den = p0 - 2 * p1 + p2;
            if (den != 0) {
                ts.add((p0 - p1) / den);
            }
        } else {
            double p0 = c[axis], p1 = c[2 + axis], p2 = c[4 + axis], p3 = c[6 + axis];
            a = -p0 + 3 * p1 - 3 * p2 + p3;
            b = 2 * (p0 - 2 * p1 + p2);
            d = p1 - p0;
            if (Math.abs(a) < 1e-12) {
                if (b != 0) {
                    ts.add(-d / b);
                }
            } else {
                double disc = b * b - 4 * a * d;
                if (disc >= 0) {
                    ts.add((-b + Math.sqrt(disc)) / (2 * a));
                    ts.add((-b - Math.sqrt(disc)) / (2 * a));
                }
            }
        }
        ts.removeIf(t -> !(t > 0 && t < 1));
        return ts;
    }

    /** Frees it unless a track holds it. */
    public void delete() {
        if (!held) {
            Handles.remove(handle);
        }
    }
}
