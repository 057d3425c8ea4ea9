/*
 * Draws text described by a JSON string into a Bitmap through native code, passing the JSON as
 * UTF-8 bytes together with a font and a scale array.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class SXTextUtils {

    public static Bitmap drawText(String json, String imgFont, float[] scale) {
        // A null or empty JSON string returns null without calling native code.
        if (!TextUtils.isEmpty(json)) {
            return nDrawText1(json.getBytes(StandardCharsets.UTF_8), imgFont, scale);
        }
        return null;
    }

    private static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static native Bitmap nDrawText(String text, String font, float[] scale);
    private static native Bitmap nDrawText1(byte[] text, String font, float[] scale);
}
