package com.quaveren.sxedit.types;

/**
 * How progress runs from one keyframe to the next. The ordinal crosses to native and comes back
 * as an index into values().
 */
public enum SXProgressInterpolatorType {
    LINEAR,
    HOLD,
    EASE_IN,
    EASE_OUT,
    EASE_IN_OUT
}
