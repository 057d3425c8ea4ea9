package com.quaveren.sxedit.config;

/**
 * Wraps the native config handle of a template track.
 */
public class SXConfigUtils {
    private long nativeHandle;

    public SXConfigUtils(long nativeConfig) {
        nativeHandle = nativeConfig;
    }
}
