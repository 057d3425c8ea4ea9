package com.quaveren.common.editable;

/**
 * How a stream moves between two keyframes. The ordinal is what the engine receives, so the order is fixed.
 */
public enum SXInterpolatorType {
    LINEAR,
    HOLD,
    BEZIER
}
