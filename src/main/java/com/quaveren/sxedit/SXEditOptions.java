/*
 * Holds editor settings on the Java side and builds a matching native options object from them
 * only when it is needed. Every setter and constructor marks the object as changed.
 * getNativeOptions creates the native object on first use and deletes and recreates it whenever
 * something has changed since, so the handle it returns can differ between calls. destroy() or
 * finalization frees the current native object.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXPreviewScale;

public class SXEditOptions {
    private int width = 720;
    private int height = 1280;
    private int fps = 20;
    private String license = "";
    private SXPreviewScale scale = SXPreviewScale.Scale100;
    private String fontFile = null;
    private boolean enableSourceManager = false;
    private long cacheSize = 300;
    /**
     * This dirty flag becomes true after any constructor or setter and is cleared only when
     * getNativeOptions rebuilds the native object.
     */
    private boolean changed = false;
    /**
     * Zero means no native object exists yet or destroy() has freed it; getNativeOptions creates
     * one on demand.
     */
    private long mNativeOptions;

    /**
     * @param license 授权码
     * @param width 显示区域的宽度和比例有关，和屏幕、设备无关，可以自己控制
     * @param height 显示区域的高度，和比例有关，和屏幕、设备无关，可以自己控制
     * @param fps 帧率
     */
    @Deprecated
    public SXEditOptions(String license, int width, int height, int fps){
        this.license = license;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.changed = true;;
    }
    public SXEditOptions(int width, int height, int fps){
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.changed = true;;
    }

    public void destroy(){
        if(mNativeOptions != 0){
            nDeleteEditOptions(mNativeOptions);
            // Zeroing after the delete lets destroy run twice, once explicitly and once from
            // finalize, without a second delete.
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
     * This method is static and belongs to no instance; it passes the folder to native without
     * touching any options object.
     */
    public static void LoadFontFromFolder(String fontFolder){
        nLoadFontFromFolder(fontFolder);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    long getNativeOptions(){
        // For example, after a first call, setFps(30) sets changed, so the next call frees the old
        // handle and returns a new one; any value returned earlier then no longer refers to a live
        // object.
        if(mNativeOptions == 0){
            // The native object is built from width, height, fps, the scale's int value, font
            // file, source-manager flag and cache size.
            mNativeOptions = nCreateEditOptionsNoLic(width,height,fps, scale.getVal(), fontFile, enableSourceManager, cacheSize);
            changed = false;
        }else{
            if(changed){
                nDeleteEditOptions(mNativeOptions);
                mNativeOptions = nCreateEditOptionsNoLic(width,height,fps, scale.getVal(), fontFile, enableSourceManager, cacheSize);
                changed = false;
            }
        }
        return mNativeOptions;
    }

    private native static long nCreateEditOptions(String license, int width, int height, int fps, int scale, String fontFile, boolean enableSourceManager, long cacheSize);
    private native static long nCreateEditOptionsNoLic(int width, int height, int fps, int scale, String fontFile, boolean enableSourceManager, long cacheSize);
    private native static void nDeleteEditOptions(long options);
    private native static void nLoadFontFromFolder(String fontFolder);
}
