/*
 * Stand-in for the absent native engine: the natives of SXCameraTemplate, the beauty, chroma key and face reshape
 * settings of a render context (StubCameraEffects). A setter answers true when the context is known; an unknown
 * context answers false / 0.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXCameraTemplate.class)
public class ShadowSXCameraTemplate {

    // -- beauty

    @Implementation
    protected boolean nEnableBeauty(long context) {
        return setBeauty(context, true);
    }

    @Implementation
    protected boolean nDisableBeauty(long context) {
        return setBeauty(context, false);
    }

    @Implementation
    protected boolean nBeautyEnabled(long context) {
        StubCameraEffects e = StubCameraEffects.of(context);
        return e != null && e.beauty;
    }

    @Implementation
    protected boolean nSetBlurAmount(long context, float value) {
        return set(context, false, StubCameraEffects.BLUR, value);
    }

    @Implementation
    protected float nGetBlurAmount(long context) {
        return get(context, false, StubCameraEffects.BLUR);
    }

    @Implementation
    protected boolean nSetSkinColorRange(long context, float value) {
        return set(context, false, StubCameraEffects.SKIN_RANGE, value);
    }

    @Implementation
    protected float nGetSkinColorRange(long context) {
        return get(context, false, StubCameraEffects.SKIN_RANGE);
    }

    @Implementation
    protected boolean nSetWhiten(long context, float value) {
        return set(context, false, StubCameraEffects.WHITEN, value);
    }

    @Implementation
    protected float nGetWhiten(long context) {
        return get(context, false, StubCameraEffects.WHITEN);
    }

    @Implementation
    protected boolean nSetRedden(long context, float value) {
        return set(context, false, StubCameraEffects.REDDEN, value);
    }

    @Implementation
    protected float nGetRedden(long context) {
        return get(context, false, StubCameraEffects.REDDEN);
    }

    @Implementation
    protected boolean nSetPinking(long context, float value) {
        return set(context, false, StubCameraEffects.PINKING, value);
    }

    @Implementation
    protected float nGetPinking(long context) {
        return get(context, false, StubCameraEffects.PINKING);
    }

    // -- chroma key

    @Implementation
    protected void nSetChromaKeyColor(long context, int color) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e != null) {
            e.chromaColor = color;
        }
    }

    @Implementation
    protected int nGetChromaKeyColor(long context) {
        StubCameraEffects e = StubCameraEffects.of(context);
        return e == null ? 0 : e.chromaColor;
    }

    @Implementation
    protected void nSetChromaKeySimilarity(long context, float value) {
        set(context, true, StubCameraEffects.SIMILARITY, value);
    }

    @Implementation
    protected float nGetChromaKeySimilarity(long context) {
        return get(context, true, StubCameraEffects.SIMILARITY);
    }

    @Implementation
    protected void nSetChromaKeySmoothness(long context, float value) {
        set(context, true, StubCameraEffects.SMOOTHNESS, value);
    }

    @Implementation
    protected float nGetChromaKeySmoothness(long context) {
        return get(context, true, StubCameraEffects.SMOOTHNESS);
    }

    @Implementation
    protected void nSetChromaKeySpillReduce(long context, float value) {
        set(context, true, StubCameraEffects.SPILL_REDUCE, value);
    }

    @Implementation
    protected float nGetChromaKeySpillReduce(long context) {
        return get(context, true, StubCameraEffects.SPILL_REDUCE);
    }

    // -- face reshape

    @Implementation
    protected static boolean nSetFaceReshapeEnable(long context, boolean enable) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e != null) {
            e.reshape = enable;
        }
        return e != null;
    }

    @Implementation
    protected static boolean nIsFaceReshapeEnabled(long context) {
        StubCameraEffects e = StubCameraEffects.of(context);
        return e != null && e.reshape;
    }

    @Implementation
    protected static boolean nSetSmallChin(long context, int value) {
        return setReshape(context, StubCameraEffects.SMALL_CHIN, value);
    }

    @Implementation
    protected static int nGetSmallChin(long context) {
        return getReshape(context, StubCameraEffects.SMALL_CHIN);
    }

    @Implementation
    protected static boolean nSetBigEye(long context, int value) {
        return setReshape(context, StubCameraEffects.BIG_EYE, value);
    }

    @Implementation
    protected static int nGetBigEye(long context) {
        return getReshape(context, StubCameraEffects.BIG_EYE);
    }

    @Implementation
    protected static boolean nSetChinStrength(long context, int value) {
        return setReshape(context, StubCameraEffects.CHIN, value);
    }

    @Implementation
    protected static int nGetChinStrength(long context) {
        return getReshape(context, StubCameraEffects.CHIN);
    }

    @Implementation
    protected static boolean nSetSmallFace(long context, int value) {
        return setReshape(context, StubCameraEffects.SMALL_FACE, value);
    }

    @Implementation
    protected static int nGetSmallFace(long context) {
        return getReshape(context, StubCameraEffects.SMALL_FACE);
    }

    @Implementation
    protected static boolean nSetSmallMouth(long context, int value) {
        return setReshape(context, StubCameraEffects.SMALL_MOUTH, value);
    }

    @Implementation
    protected static int nGetSmallMouth(long context) {
        return getReshape(context, StubCameraEffects.SMALL_MOUTH);
    }

    @Implementation
    protected static boolean nSetNoseStrength(long context, int value) {
        return setReshape(context, StubCameraEffects.NOSE, value);
    }

    @Implementation
    protected static int nGetNoseStrength(long context) {
        return getReshape(context, StubCameraEffects.NOSE);
    }

    @Implementation
    protected static boolean nSetNoseWidth(long context, int value) {
        return setReshape(context, StubCameraEffects.NOSE_WIDTH, value);
    }

    @Implementation
    protected static int nGetNoseWidth(long context) {
        return getReshape(context, StubCameraEffects.NOSE_WIDTH);
    }

    @Implementation
    protected static boolean nSetForeHeadStrength(long context, int value) {
        return setReshape(context, StubCameraEffects.FOREHEAD, value);
    }

    @Implementation
    protected static int nGetForeHeadStrength(long context) {
        return getReshape(context, StubCameraEffects.FOREHEAD);
    }

    private static boolean setBeauty(long context, boolean on) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e != null) {
            e.beauty = on;
        }
        return e != null;
    }

    /** A beauty amount, or a chroma key one. */
    private static boolean set(long context, boolean chroma, int index, float value) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e == null) {
            return false;
        }
        synchronized (e) {
            (chroma ? e.chroma : e.beautyAmounts)[index] = value;
        }
        return true;
    }

    private static float get(long context, boolean chroma, int index) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e == null) {
            return 0;
        }
        synchronized (e) {
            return (chroma ? e.chroma : e.beautyAmounts)[index];
        }
    }

    private static boolean setReshape(long context, int index, int value) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e == null) {
            return false;
        }
        synchronized (e) {
            e.reshapes[index] = value;
        }
        return true;
    }

    private static int getReshape(long context, int index) {
        StubCameraEffects e = StubCameraEffects.of(context);
        if (e == null) {
            return 0;
        }
        synchronized (e) {
            return e.reshapes[index];
        }
    }
}
