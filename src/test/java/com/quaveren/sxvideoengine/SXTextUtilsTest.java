/*
 * Verifies that SXTextUtils.drawText turns a JSON object with text and fontSize into an ARGB_8888
 * Bitmap sized from the text, and returns null when there is nothing to draw.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T19: styled text drawn into a Bitmap. */
@RunWith(RobolectricTestRunner.class)
public class SXTextUtilsTest {

    @Test
    public void drawsTextIntoBitmapSizedFromIt() {
        Bitmap bitmap = SXTextUtils.drawText("{\"text\":\"Hello\\n你好\",\"fontSize\":20}", null, new float[]{1, 1});
        Bitmap longer = SXTextUtils.drawText("{\"text\":\"Hello again\",\"fontSize\":20}", null, new float[]{1, 1});
        assertNotNull(bitmap);
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // The second text is 11 characters on one line, while the first text's widest line is
        // "Hello" at 5 characters, so the second bitmap must come out wider.
        assertTrue(longer.getWidth() > bitmap.getWidth());
    }

    @Test
    public void noTextDrawsNothing() {
        assertNull(SXTextUtils.drawText(null, null, null));
        assertNull(SXTextUtils.drawText("", null, null));
        assertNull(SXTextUtils.drawText("{\"fontSize\":20}", null, null));
        assertNull(SXTextUtils.drawText("Hello", null, null));
    }
}
