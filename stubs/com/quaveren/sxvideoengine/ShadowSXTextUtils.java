/*
 * Stand-in for the absent native engine: the text drawing of SXTextUtils. The JSON's "text" is laid out one line per
 * '\n' at "fontSize" px (default 40): an ASCII character is half a size wide, any other a full size, a line a size
 * high. The bitmap comes from SXTextUtils.createBitmap at that size, transparent (no glyphs are drawn). No text or
 * no JSON: null. The font and scale are not used.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

@DoNotInstrument
@Implements(SXTextUtils.class)
public class ShadowSXTextUtils {

    @Implementation
    protected static Bitmap nDrawText1(byte[] utf8, String font, float[] scale) {
        String text;
        float size;
        try {
            JSONObject json = new JSONObject(new String(utf8, StandardCharsets.UTF_8));
            text = json.optString("text");
            size = (float) json.optDouble("fontSize", 40);
        } catch (JSONException e) {
            return null;
        }
        if (text.isEmpty() || size <= 0) {
            return null;
        }
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, (float) line.codePoints().mapToDouble(c -> c < 0x80 ? size / 2 : size).sum());
        }
        int w = (int) Math.ceil(width), h = (int) Math.ceil(lines.length * size);
        if (w == 0) {
            return null;
        }
        return ReflectionHelpers.callStaticMethod(SXTextUtils.class, "createBitmap",
                ClassParameter.from(int.class, w), ClassParameter.from(int.class, h));
    }
}
