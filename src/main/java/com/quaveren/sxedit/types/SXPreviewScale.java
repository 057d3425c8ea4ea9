package com.quaveren.sxedit.types;

/**
 * Preview scale of an edit.
 */
public enum SXPreviewScale {
    Scale100,
    Scale75,
    Scale50,
    Scale25;

    /**
     * The code sent to native, equal to the ordinal.
     */
    public int getVal() {
        return ordinal();
    }
}
