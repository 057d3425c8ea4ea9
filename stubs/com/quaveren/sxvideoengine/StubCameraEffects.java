/*
 * Stand-in for the absent native engine: the camera effects of a render context, as the caller sets them (beauty
 * on/off and five amounts, chroma key colour and three amounts, face reshape on/off and eight strengths). All start
 * off / 0.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubCameraEffects {
    static final int BLUR = 0, SKIN_RANGE = 1, WHITEN = 2, REDDEN = 3, PINKING = 4;
    static final int SIMILARITY = 0, SMOOTHNESS = 1, SPILL_REDUCE = 2;
    static final int SMALL_CHIN = 0, BIG_EYE = 1, CHIN = 2, SMALL_FACE = 3, SMALL_MOUTH = 4, NOSE = 5,
            NOSE_WIDTH = 6, FOREHEAD = 7;

    volatile boolean beauty;
    final float[] beautyAmounts = new float[5];
    volatile int chromaColor;
    final float[] chroma = new float[3];
    volatile boolean reshape;
    final int[] reshapes = new int[8];

    /** The effects of a render context, made on first use; null for an unknown context. */
    static StubCameraEffects of(long rc) {
        StubRenderContext r = StubRenderContext.of(rc);
        return r == null ? null
                : (StubCameraEffects) r.extras.computeIfAbsent("camera", k -> new StubCameraEffects());
    }
}
