/*
 * Builds shapes with SXShape path commands and transforms, and compares getBox with the bounds of
 * getPath. The second test shows that transforms are applied in call order about the origin.
 */
package com.quaveren.sxedit;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SXShapeTest {

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void shapeOpsGiveAPathAndABox() {
        SXShape shape = new SXShape();
        shape.moveTo(0, 0);
        shape.lineTo(10, 0);
        shape.quadTo(20, 10, 10, 20);
        shape.closePath();
        shape.circle(50, 50, 10);
        // The circle at (50,50) with radius 10 reaches 60, the outermost point of the shape.
        assertEquals(new RectF(0, 0, 60, 60), shape.getBox());
        assertEquals(new RectF(0, 0, 60, 60), bounds(shape.getPath()));
        shape.clear();
        shape.rect(10, 20, 30, 40);
        // Here rect takes x, y, width and height: 10+30 = 40 and 20+40 = 60.
        assertEquals(new RectF(10, 20, 40, 60), shape.getBox());
        shape.clear();
        shape.moveTo(0, 0);
        shape.lineTo(10, 0);
        assertEquals(10, new PathMeasure(shape.getPath(), false).getLength(), 1e-3);
    }

    @Test
    public void transformsComposeInCallOrder() {
        SXShape shape = new SXShape();
        shape.ellipse(0, 0, 20, 10);
        shape.translate(100, 0);
        shape.rotate(90);
        RectF box = shape.getBox();
        // The ellipse's box is -20..20 by -10..10. Translating gives 80..120 by -10..10, and the
        // 90 degree turn maps (x, y) to (-y, x).
        assertEquals(-10, box.left, 1e-3);
        assertEquals(80, box.top, 1e-3);
        assertEquals(10, box.right, 1e-3);
        assertEquals(120, box.bottom, 1e-3);
        shape.clear();
        shape.roundRect(0, 0, 10, 10, 2);
        shape.scale(2, 3);
        // Scaling the 10x10 box by 2 and 3 gives 20 by 30.
        assertEquals(new RectF(0, 0, 20, 30), shape.getBox());
        assertEquals(new RectF(0, 0, 20, 30), bounds(shape.getPath()));
    }
}
