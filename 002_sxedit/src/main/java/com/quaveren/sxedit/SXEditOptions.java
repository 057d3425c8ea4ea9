/*
 * Holds the settings for an edit session in Java fields and builds a matching native options
 * object from them only when asked. The constructor and every setter mark the settings as changed.
 * getNativeOptions creates the native object on its first call. On a later call it deletes and
 * re-creates the object if anything changed, then clears the flag. destroy frees the native object
 * and zeroes the handle, and finalize calls destroy as a fallback. A handle returned before a
 * setter call is deleted by the next getNativeOptions call, so callers should not keep it.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXPreviewScale;

public class SXEditOptions {
    /**
     * Handle to the native options object; 0 means none has been created yet or it has been freed
     * by destroy.
     */
    private long mNativeOptions;
    private int width = 720;
    private int height = 1280;
    private int fps = 20;
    private String license = "";
    private SXPreviewScale scale = SXPreviewScale.Scale100;
    private String fontFile = null;
    private boolean enableSourceManager = false;
    private long cacheSize = 300;
    /**
     * Set by the constructor and every setter, and cleared only in getNativeOptions; no native
     * call happens until that method runs.
     */
    private boolean changed = false;

    public SXEditOptions(String license, int width, int height, int fps) {
        this.license = license;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.changed = true;
    }

    /**
     * The zero check plus the reset to 0 make a second call a no-op, and a later getNativeOptions
     * builds a fresh object.
     */
    public void destroy() {
        if (mNativeOptions != 0) {
            nDeleteEditOptions(mNativeOptions);
            mNativeOptions = 0;
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        changed = true;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        changed = true;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
        changed = true;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
        changed = true;
    }

    public SXPreviewScale getScale() {
        return scale;
    }

    public void setScale(SXPreviewScale scale) {
        this.scale = scale;
        changed = true;
    }

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
        changed = true;
    }

    public boolean isEnableSourceManager() {
        return enableSourceManager;
    }

    public void setEnableSourceManager(boolean enableSourceManager) {
        this.enableSourceManager = enableSourceManager;
        changed = true;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        changed = true;
    }

    /**
     * Because destroy checks for 0, an explicit destroy followed by finalization does not delete
     * the handle twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Example: after the first call returns handle A, setFps(30) and a second call delete A and
     * return a new handle built with fps 30. Scale is sent as its enum ordinal, so the order of
     * the SXPreviewScale constants is part of the native contract.
     */
    long getNativeOptions() {

        if (mNativeOptions == 0) {
            mNativeOptions = nCreateEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
        } else if (changed) {
            nDeleteEditOptions(mNativeOptions);
            mNativeOptions = nCreateEditOptions(license, width, height, fps, scale.ordinal(), fontFile, enableSourceManager, cacheSize);
        }
        // The flag is cleared on both paths, so repeated calls with no setter in between return
        // the same handle.
        changed = false;

        return mNativeOptions;
    }

    private static native long nCreateEditOptions(String license, int width, int height, int fps, int scale, String fontFile, boolean enableSourceManager, long cacheSize);

    private static native void nDeleteEditOptions(long options);
}
