package com.quaveren.sxvideoengine;

import timber.log.Timber;

/**
 * SXVideoSDK Inner Class, DO NOT use it any where.
 */
class SXEngineCore {

    /**
     * Passes the priority and message unchanged to Timber.
     */
    static void log(int priority, String message) {
        Timber.log(priority, message);
    }
}
