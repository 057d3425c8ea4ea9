/*
 * Wraps a native vector shape held by a long handle. Each drawing and transform method passes its
 * arguments, with that handle, to a static native function, so the native side holds all the
 * geometry. The Java object keeps only the handle and some reusable buffers. Results come back by
 * filling Java objects: getPath refills one cached Path, and getBox fills a four-float array that
 * is turned into a RectF. The native handle is released in finalize.
 */
package com.quaveren.sxedit;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class SXShape {
    /**
     * Native handle passed as the first argument of every native call. Whichever constructor sets
     * it, finalize deletes it, so a pointer given to the first constructor becomes owned by this
     * object.
     */
    public long mNativeShape;
    /**
     * Scratch buffer for the nine matrix values, reused by every transform call instead of
     * allocating a new array.
     */
    float[] mMatrixValue = new float[9];
    /**
     * Scratch buffer that native code fills for getBox; it is read as x, y, width, height.
     */
    float[] mBoxValue = new float[4];
    private Path mPath = new Path();
    public SXShape(long shapePtr) {
        mNativeShape = shapePtr;
    }

    public SXShape() {
        mNativeShape = nCreateShape();
    }

    public void clear() {
        nClear(mNativeShape);
    }

    public void moveTo(float x, float y) {
        nMoveTo(mNativeShape, x, y);
    }

    public void lineTo(float x, float y) {
        nLineTo(mNativeShape, x, y);
    }

    public void bezierTo(float cx0, float cy0, float cx1, float cy1, float x, float y) {
        nBezierTo(mNativeShape, cx0, cy0, cx1, cy1, x, y);
    }

    public void quadTo(float cx, float cy, float x, float y) {
        nQuadTo(mNativeShape, cx, cy, x, y);
    }

    public void closePath() {
        nClosePath(mNativeShape);
    }

    public void rect(float x, float y, float width, float height) {
        nRect(mNativeShape, x, y, width, height);
    }

    public void roundRect(float x, float y, float width, float height, float r) {
        nRoundRect(mNativeShape, x, y, width, height, r);
    }

    public void ellipse(float cx, float cy, float radiusX, float radiusY) {
        nEllipse(mNativeShape, cx, cy, radiusX, radiusY);
    }

    public void circle(float cx, float cy, float radius) {
        nCircle(mNativeShape, cx, cy, radius);
    }

    public void rotate(float degree) {
        nRotate(mNativeShape, degree);
    }

    public void translate(float dx, float dy) {
        nTranslate(mNativeShape, dx, dy);
    }

    public void scale(float sx, float sy) {
        nScale(mNativeShape, sx, sy);
    }

    public void transform(Matrix matrix) {
        // Matrix.getValues copies the 3x3 matrix in row-major order into the nine-element buffer,
        // which the native transform then reads.
        matrix.getValues(mMatrixValue);
        nApplyTransform(mNativeShape, mMatrixValue);
    }

    public Path getPath() {
        // The same Path instance is reset and refilled on each call. A caller that keeps the
        // returned Path will see it change on the next getPath, so copy it to keep a snapshot.
        mPath.reset();
        nGetPath(mNativeShape, mPath);
        return mPath;
    }

    public RectF getBox() {
        nGetBox(mNativeShape, mBoxValue);
        // Converts origin plus size into edges: a box of {10, 20, 30, 40} gives left 10, top 20,
        // right 40, bottom 60.
        return new RectF(mBoxValue[0], mBoxValue[1], mBoxValue[0]+mBoxValue[2], mBoxValue[1]+mBoxValue[3]);
    }

    @Override
    protected void finalize() throws Throwable{
        nDelete(mNativeShape);
    }

    //Native
    private static native long nCreateShape();
    private static native void nClear(long nativeShape);
    private static native void nMoveTo(long nativeShape, float x, float y);
    private static native void nLineTo(long nativeShape, float x, float y);
    private static native void nBezierTo(long nativeShape, float cx0, float cy0, float cx1, float cy1, float x, float y);
    private static native void nQuadTo(long nativeShape, float cx, float cy, float x, float y);
    private static native void nClosePath(long nativeShape);
    private static native void nRect(long nativeShape, float x, float y, float width, float height);
    private static native void nRoundRect(long nativeShape, float x, float y, float width, float height, float r);
    private static native void nEllipse(long nativeShape, float cx, float cy, float radiusX, float radiusY);
    private static native void nCircle(long nativeShape, float cx, float cy, float radius);
    private static native void nRotate(long nativeShape, float degree);
    private static native void nTranslate(long nativeShape, float dx, float dy);
    private static native void nScale(long nativeShape, float sx, float sy);
    private static native void nApplyTransform(long nativeShape, float[] matrixValue);
    private static native void nDelete(long nativeShape);
    private static native void nGetPath(long nativeShape, Path path);
    private static native void nGetBox(long nativeShape, float[] boxValue);
}
