/*
 * Routes licence setup and checks from one shared License to SXVideo's native calls, and holds the
 * bundle id that package code sets and reads for charged requests. Nothing is cached here: isValid
 * asks the engine on every call.
 */
package com.quaveren.sxvideoengine;

/**
 * Bridge from com.quaveren.SXVideoSDK to the licence natives of SXVideo, and the request headers of
 * the charged render path. No key or token is made in Java.
 */
public class License {

    /**
     * Built when the class loads; the constructor is private, so instance() is the only way in and
     * every caller shares one mUserBundle.
     */
    private static final License sInstance = new License();

    /**
     * The app's package id, kept by SXVideo.initAssetManager; null until then.
     */
    private String mUserBundle;

    private License() {
    }

    public static License instance() {
        return sInstance;
    }

    public void init(String license) {
        SXVideo.shared().nativeInitLicense(license);
    }

    public boolean isValid() {
        return SXVideo.shared().nativeIsLicenseValid();
    }

    void setUserBundle(String userBundle) {
        mUserBundle = userBundle;
    }

    /**
     * Reached only when the licence check passes. Java makes no token, so this is empty.
     */
    String _getToken(String body) {
        return "";
    }

    String _getUserBundle() {
        return mUserBundle;
    }
}
