package com.quaveren.sxedit.types;

/**
 * Track properties that take keyframes. POSITION and SCALE hold two floats, ROTATION and OPACITY
 * one, MASK_SHAPE a shape. The value crosses to native.
 */
public enum SXKeyframeType {
    POSITION(0), SCALE(1), ROTATION(2), OPACITY(3), MASK_SHAPE(4);

    public final int value;

    SXKeyframeType(int value) {
        this.value = value;
    }
}
