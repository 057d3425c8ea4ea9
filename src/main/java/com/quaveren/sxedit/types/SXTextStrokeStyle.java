package com.quaveren.sxedit.types;

/**
 * Order of stroke and fill when text is drawn. The ordinal crosses to native.
 */
public enum SXTextStrokeStyle {
    StrokeOverFill,
    FillOverStroke
}
