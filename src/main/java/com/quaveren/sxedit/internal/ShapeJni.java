package com.quaveren.sxedit.internal;

/** @noinspection JavaJniMissingFunction*/
public class ShapeJni {

    /**
     * Returns the handle of a new native shape.
     */
    static native long nCreateShape();
}
