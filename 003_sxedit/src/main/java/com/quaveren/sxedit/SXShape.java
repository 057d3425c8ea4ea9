/*
 * Java handle to a native vector shape. Each drawing, transform and query method passes the stored
 * pointer mNativeShape to a matching static native function. A shape can be built path-style with
 * moveTo, lineTo, the curve calls and closePath, or from the rect, roundRect, ellipse and circle
 * primitives. It can then be read back as a bounding box or as an android.graphics.Path. finalize
 * deletes whatever pointer the instance holds, including one passed to the long constructor, so
 * the wrapping SXShape owns that native object.
 */
package com.quaveren.sxedit;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class SXShape {
    /**
     * This native address is passed to every native call and freed in finalize.
     */
    public long mNativeShape;
    /**
     * Reused buffer sized for Matrix.getValues, so transform allocates nothing per call.
     */
    float[] mMatrixValue = new float[9];
    /**
     * nGetBbox fills this buffer as x, y, width, height, which getBbox then converts into RectF
     * edges.
     */
    float[] mBoxValue = new float[4];
    /**
     * A single Path is reused by getPath; every call clears it and refills it.
     */
    private Path mPath = new Path();


    /**
     * Adopts an existing native shape; this instance deletes it when finalized.
     */
    public SXShape(long nativeShape) {
        this.mNativeShape = nativeShape;
    }

    public SXShape() {
        // Allocates a fresh native shape that this instance owns.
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

    public void bezierTo(float xc1, float yc1, float xc2, float yc2, float x, float y) {
        nBezierTo(mNativeShape, xc1, yc1, xc2, yc2, x, y);
    }

    public void quadTo(float xc, float yc, float x, float y) {
        nQuadTo(mNativeShape, xc, yc, x, y);
    }

    public void arcTo(float x1, float y1, float x2, float y2, float radius) {
        nArcTo(mNativeShape, x1, y1, x2, y2, radius);
    }

    public void closePath() {
        nClose(mNativeShape);
    }
    public void rect(float x, float y, float w, float h) { nRect(mNativeShape, x, y, w, h);}
    public void roundRect(float x, float y, float w, float h, float radius) { nRoundRect(mNativeShape, x, y, w, h, radius);}
    public void ellipse(float cx, float cy, float rx, float ry) { nEllipse(mNativeShape, cx, cy, rx, ry);}
    public void circle(float cx, float cy, float r) { nCircle(mNativeShape, cx, cy, r);}
    public void rotate(float degree) { nRotate(mNativeShape, degree);}
    public void translate(float tx, float ty) { nTranslate(mNativeShape, tx, ty);}
    public void scale(float sx, float sy) { nScale(mNativeShape, sx, sy);}

    public void transform(Matrix matrix) {
        // getValues writes the 3x3 matrix in row-major order into the 9 floats, which the native
        // side receives as they are.
        matrix.getValues(mMatrixValue);
        nTransform(mNativeShape, mMatrixValue);
    }

    public void getBbox(RectF bbox) {
        // A null target is ignored, and then no native call is made.
        if (bbox != null) {
            nGetBbox(mNativeShape, mBoxValue);
            // The box arrives as origin plus size, but RectF takes right and bottom edges; for
            // example, [10, 20, 30, 40] becomes (10, 20, 40, 60).
            bbox.set(mBoxValue[0], mBoxValue[1], mBoxValue[2] + mBoxValue[0], mBoxValue[3] + mBoxValue[1]);
        }
    }

    /**
     * The returned Path is the shared field, so a later call overwrites what an earlier caller
     * holds; copy it if it must be kept.
     */
    public Path getPath() {
        // The previous contents are cleared before the native side writes the current outline into
        // the Path.
        mPath.reset();
        nGetPath(mNativeShape, mPath);
        return mPath;
    }

    @Override
    protected void finalize() throws Throwable {
        // The native shape is released when the object is collected; no other method here frees
        // it.
        nDelete(mNativeShape);
    }

    private native static long nCreateShape();
    private native static void nClear(long shape);
    private native static void nMoveTo(long shape, float x, float y);
    private native static void nLineTo(long shape, float x, float y);
    private native static void nBezierTo(long shape, float xc1, float yc1, float xc2, float yc2, float x, float y);
    private native static void nQuadTo(long shape, float xc, float yc, float x, float y);
    private native static void nArcTo(long shape, float x1, float y1, float x2, float y2, float radius);
    private native static void nClose(long shape);
    private native static void nRect(long shape, float x, float y, float w, float h);
    private native static void nRoundRect(long shape, float x, float y, float w, float h, float radius);
    private native static void nEllipse(long shape, float cx, float cy, float rx, float ry);
    private native static void nCircle(long shape, float cx, float cy, float r);
    private native static void nRotate(long shape, float degree);
    private native static void nTranslate(long shape, float tx, float ty);
    private native static void nScale(long shape, float sx, float sy);
    private native static void nTransform(long shape, float[] matrix);
    private native static void nGetBbox(long shape, float[] outBox);
    private native static void nDelete(long shape);
    private native static void nGetPath(long shape, Path path);
}
