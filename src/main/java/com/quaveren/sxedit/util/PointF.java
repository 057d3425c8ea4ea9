package com.quaveren.sxedit.util;

/**
 * Point with public float x and y, read and written in place. It is an android.graphics.PointF,
 * so the same object serves where that type is taken.
 */
public class PointF extends android.graphics.PointF {
    public PointF() {
    }

    public PointF(float x, float y) {
        super(x, y);
    }
}
