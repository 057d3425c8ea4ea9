/*
 * Public fields with defaults of 720x1280, 20 fps and a full-size preview, which callers set
 * before passing the object to SXEditManager. The default cacheSize is 300 * 1024 * 1024 =
 * 314,572,800 bytes.
 */
package com.quaveren.sxedit;

public class SXEditOptions {
    public enum SXPreviewScale {
        Scale100,
        Scale75,
        Scale50,
        Scale25
    }

    public int width    = 720;
    public int height   = 1280;
    public int fps      = 20;
    public String license = "";
    public SXPreviewScale scale = SXPreviewScale.Scale100;
    public String fontFile = null;
    //是否启用本地素材管理器
    public boolean enableSourceManager = false;
    //缓存文件大小(字节),默认300m
    public long cacheSize = 300 * 1024 * 1024;
}
