package com.quaveren.sxedit.types;

/**
 * Text alignment. The ordinal crosses to native and the native code is an index into values().
 */
public enum SXTextAlignmentType {
    LEFT,
    RIGHT,
    CENTER
}
