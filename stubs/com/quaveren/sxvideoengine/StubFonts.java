/*
 * Stand-in for the absent native engine: the default font, global to the engine (SXTemplate.setDefaultFont), is
 * what text slots are drawn with (fontFamily of SXTemplate.drawText's JSON).
 * Reset per test by ShadowSXTemplate.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubFonts {
    private static String sDefault;

    private StubFonts() {
    }

    static synchronized void setDefault(String name) {
        sDefault = name;
    }

    public static synchronized String defaultFont() {
        return sDefault;
    }

    static synchronized void reset() {
        sDefault = null;
    }
}
