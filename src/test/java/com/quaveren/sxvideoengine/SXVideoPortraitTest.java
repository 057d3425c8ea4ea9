/*
 * Drives portrait matting through SXVideo's static calls in the order they need: initPortraitModel
 * loads a model file, setPortraitGrade sets a grade, then portraitMatting runs. A solid red 8×6
 * Bitmap must come back at the same size with red kept at an interior pixel, a copied input must
 * yield a different object, and null must give null.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T20: portrait matting of a Bitmap, through SXVideo's public entries. */
@RunWith(RobolectricTestRunner.class)
public class SXVideoPortraitTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mattesTheBitmap() throws Exception {
        // newFile creates an empty file, and initPortraitModel is still expected to report success
        // on it.
        assertTrue(SXVideo.initPortraitModel(tmp.newFile("portrait.model").getPath(), 0));
        assertTrue(SXVideo.setPortraitGrade(2));
        Bitmap input = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.RED);
        Bitmap matted = SXVideo.portraitMatting(input);
        assertEquals(8, matted.getWidth());
        assertEquals(6, matted.getHeight());
        assertEquals(Color.RED, matted.getPixel(3, 3));
        Bitmap decoded = input.copy(Bitmap.Config.ARGB_8888, false);
        assertNotSame(decoded, SXVideo.portraitMatting(decoded));
        assertNull(SXVideo.portraitMatting(null));
    }
}
