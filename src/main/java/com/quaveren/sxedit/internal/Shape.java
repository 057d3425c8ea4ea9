/*
 * Holds a native shape handle obtained from ShapeJni.nCreateShape when an instance is built.
 */
package com.quaveren.sxedit.internal;

public class Shape {
    private long mNativeShape;

    public Shape() {
        // Each instance gets its own handle from the native side, kept in mNativeShape.
        mNativeShape = ShapeJni.nCreateShape();
    }

    void clear() {

    }

    void moveTo(float x, float y) {

    }

    void lineTo(float x, float y) {

    }

    void bezierTo(float cx1, float cy1, float cx2, float cy2, float x, float y) {

    }

    void quadTo(float cx, float cy, float x, float y) {

    }

    void arcTo(float x1, float y1, float x2, float y2, float radius) {

    }

    void rect(float x, float y, float width, float height) {

    }

    void closePath() {

    }

    void commitShape() {
        
    }
}
