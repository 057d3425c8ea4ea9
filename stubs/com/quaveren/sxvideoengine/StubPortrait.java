/*
 * Stand-in for the absent native engine: the portrait model, global to the engine. Each SXVideo.initPortraitModel
 * replaces it: the model file when it exists, none otherwise. A grade is accepted only with a model; matting leaves
 * the pixels as they are. Reset per test by ShadowSXVideo.
 */
package com.quaveren.sxvideoengine;

import java.io.File;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubPortrait {
    private static String sModel;

    private StubPortrait() {
    }

    static synchronized boolean init(String path) {
        sModel = path != null && new File(path).isFile() ? path : null;
        return sModel != null;
    }

    static synchronized boolean hasModel() {
        return sModel != null;
    }

    static synchronized void reset() {
        sModel = null;
    }
}
