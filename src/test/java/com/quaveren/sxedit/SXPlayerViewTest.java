/*
 * Checks that the player view, measured with at-most specs, fits its content inside the offered
 * space while keeping the aspect ratio, and reports the scale it used.
 */
package com.quaveren.sxedit;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SXPlayerViewTest {

    /**
     * Builds a view with the given content size and measures it with AT_MOST specs, so the view
     * may take less than the offered space.
     */
    private static SXPlayerView measured(int contentWidth, int contentHeight, int width, int height) {
        SXPlayerView view = new SXPlayerView(RuntimeEnvironment.getApplication());
        view.setSize(contentWidth, contentHeight);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return view;
    }

    @Test
    public void tallContentFillsTheHeight() {
        // The scale is min(1080/720, 1080/1280) = 0.84375, and the width 720 * 0.84375 = 607.5 is
        // truncated to 607.
        SXPlayerView view = measured(720, 1280, 1080, 1080);
        assertEquals(607, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
        assertEquals(0.84375f, view.getScale(), 1e-6f);
    }

    @Test
    public void wideContentFillsTheWidth() {
        // These are the same numbers turned around: 1080/1280 limits here, so the height comes out
        // as 607.
        SXPlayerView view = measured(1280, 720, 1080, 1080);
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(607, view.getMeasuredHeight());
        assertEquals(0.84375f, view.getScale(), 1e-6f);
    }
}
