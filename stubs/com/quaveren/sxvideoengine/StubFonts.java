/*
 * Stand-in for the absent native engine: the fonts, global to the engine (SXTemplate.setFontFiles, setFontFolder,
 * setDefaultFont). The default font is what text slots are drawn with (fontFamily of SXTemplate.drawText's JSON).
 * Reset per test by ShadowSXTemplate.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubFonts {
    private static String sFolder;
    private static String[] sFiles;
    private static String sDefault;

    private StubFonts() {
    }

    static synchronized void setFolder(String folder) {
        sFolder = folder;
    }

    static synchronized void setFiles(String[] files) {
        sFiles = files == null ? null : files.clone();
    }

    static synchronized void setDefault(String name) {
        sDefault = name;
    }

    public static synchronized String folder() {
        return sFolder;
    }

    public static synchronized String[] files() {
        return sFiles == null ? null : sFiles.clone();
    }

    public static synchronized String defaultFont() {
        return sDefault;
    }

    static synchronized void reset() {
        sFolder = null;
        sFiles = null;
        sDefault = null;
    }
}
