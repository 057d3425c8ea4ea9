/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXShape, on StubShape records. nDelete
 * ignores a shape a track holds (G8: SXShape's finalizer deletes any handle it wraps) and unknown handles.
 */
package com.quaveren.sxedit;

import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXShape.class)
public class ShadowSXShape {

    /** The shape of a handle; for an unknown one a record of no shape, so calls on it change nothing. */
    private static StubShape s(long handle) {
        StubShape shape = StubShape.of(handle);
        return shape != null ? shape : StubShape.none();
    }

    @Implementation
    protected static long nCreateShape() {
        return new StubShape(false).handle;
    }

    @Implementation
    protected static void nClear(long nativeShape) {
        s(nativeShape).clear();
    }

    @Implementation
    protected static void nMoveTo(long nativeShape, float x, float y) {
        s(nativeShape).add('M', x, y);
    }

    @Implementation
    protected static void nLineTo(long nativeShape, float x, float y) {
        s(nativeShape).add('L', x, y);
    }

    @Implementation
    protected static void nBezierTo(long nativeShape, float cx0, float cy0, float cx1, float cy1, float x, float y) {
        s(nativeShape).add('C', cx0, cy0, cx1, cy1, x, y);
    }

    @Implementation
    protected static void nQuadTo(long nativeShape, float cx, float cy, float x, float y) {
        s(nativeShape).add('Q', cx, cy, x, y);
    }

    @Implementation
    protected static void nClosePath(long nativeShape) {
        s(nativeShape).add('Z');
    }

    @Implementation
    protected static void nRect(long nativeShape, float x, float y, float width, float height) {
        s(nativeShape).rect(x, y, width, height);
    }

    @Implementation
    protected static void nRoundRect(long nativeShape, float x, float y, float width, float height, float r) {
        s(nativeShape).roundRect(x, y, width, height, r);
    }

    @Implementation
    protected static void nEllipse(long nativeShape, float cx, float cy, float radiusX, float radiusY) {
        s(nativeShape).ellipse(cx, cy, radiusX, radiusY);
    }

    @Implementation
    protected static void nCircle(long nativeShape, float cx, float cy, float radius) {
        s(nativeShape).ellipse(cx, cy, radius, radius);
    }

    @Implementation
    protected static void nRotate(long nativeShape, float degree) {
        s(nativeShape).rotate(degree);
    }

    @Implementation
    protected static void nTranslate(long nativeShape, float dx, float dy) {
        s(nativeShape).transform(new float[]{1, 0, dx, 0, 1, dy, 0, 0, 1});
    }

    @Implementation
    protected static void nScale(long nativeShape, float sx, float sy) {
        s(nativeShape).transform(new float[]{sx, 0, 0, 0, sy, 0, 0, 0, 1});
    }

    @Implementation
    protected static void nApplyTransform(long nativeShape, float[] matrixValue) {
        s(nativeShape).transform(matrixValue.clone());
    }

    @Implementation
    protected static void nDelete(long nativeShape) {
        StubShape shape = StubShape.of(nativeShape);
        if (shape != null) {
            shape.delete();
        }
    }

    @Implementation
    protected static void nGetPath(long nativeShape, Path path) {
        s(nativeShape).replay(path);
    }

    @Implementation
    protected static void nGetBox(long nativeShape, float[] boxValue) {
        s(nativeShape).box(boxValue);
    }
}
