/*
 * Copies a public SXEditOptions into package-visible fields that EditManager reads. The
 * constructor then creates the matching native options object and keeps its handle in
 * mNativeOptions, which EditManager passes to nSetupContext.
 */
package com.quaveren.sxedit.internal;

import com.quaveren.sxedit.SXEditOptions;
import com.quaveren.sxedit.types.SXPreviewScale;

public class EditOptions {
    /**
     * EditManager rewrites width and height when the edit size is reset, so they hold the current
     * size rather than only the initial one.
     */
    int width;
    int height;
    int fps;
    String license;
    SXPreviewScale scale;
    String fontFile;
    boolean enableSourceManager;
    long cacheSize;

    long mNativeOptions;


    public EditOptions(SXEditOptions options) {
        width = options.getWidth();
        height = options.getHeight();
        fps = options.getFps();
        license = options.getLicense();
        scale = options.getScale();
        fontFile = options.getFontFile();
        enableSourceManager = options.isEnableSourceManager();
        cacheSize = options.getCacheSize();
        // The scale is sent as its ordinal, so native code depends on the order of the
        // SXPreviewScale declaration. A null scale throws here.
        mNativeOptions = nInitEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
    }

    private static native long nInitEditOptions(String license, int width, int height, int fps,
                                                int scale, String fontFile, boolean enableSourceManager, long cacheSize);
}
