package com.quaveren;

import com.quaveren.sxvideoengine.License;

/**
 * The SDK's licence entry. The app hands the licence string over with init; the engine asks
 * isValid before a template render or record. Both only forward to the native engine through
 * License: no key is made or checked here.
 */
public class SXVideoSDK {

    private static final SXVideoSDK sInstance = new SXVideoSDK();

    private SXVideoSDK() {
    }

    /**
     * Created when the class loads, so this never returns null.
     */
    public static SXVideoSDK instance() {
        return sInstance;
    }

    /**
     * Passes the licence string to the native engine.
     */
    public void init(String license) {
        License.instance().init(license);
    }

    /**
     * The native engine's answer for the licence given to init.
     */
    public boolean isValid() {
        return License.instance().isValid();
    }
}
