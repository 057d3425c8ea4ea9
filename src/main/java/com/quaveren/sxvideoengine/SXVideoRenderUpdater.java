/*
 * Receives render lifecycle callbacks: start, upcoming frame, progress, finish with success flag,
 * cancel.
 */
package com.quaveren.sxvideoengine;

interface SXVideoRenderUpdater {
    void renderStart();
    void newFrameWillBeAvailable();
    void renderUpdate(float progress);
    void renderFinish(boolean success);
    void renderCancel();
}
