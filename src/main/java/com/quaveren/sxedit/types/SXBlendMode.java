package com.quaveren.sxedit.types;

/**
 * Blend modes of a media track. The value crosses to native; it skips 8 and 9, so never use the
 * ordinal in its place.
 */
public enum SXBlendMode {
    NORMAL(0), LIGHTEN(1), DARKEN(2), MULTIPLY(3), AVERAGE(4), ADD(5), SUBTRACT(6),
    DIFFERENCE(7), SCREEN(10), OVERLAY(11);

    public final int value;

    SXBlendMode(int value) {
        this.value = value;
    }
}
