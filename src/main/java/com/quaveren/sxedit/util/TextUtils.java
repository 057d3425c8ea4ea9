package com.quaveren.sxedit.util;

/**
 * String helpers.
 */
public class TextUtils {
    private TextUtils() {
    }

    /**
     * Returns true if str is null or has length 0.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
