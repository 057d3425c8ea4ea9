package com.quaveren.sxedit.types;

/**
 * Text direction. The ordinal crosses to native.
 */
public enum SXTextDirectionType {
    HORIZONTAL,
    VERTICAL
}
