package com.quaveren.sxvideoengine;

/**
 * 导出模板监听
 */

public interface SXRenderListener {

    void onStart();

    /**
     * @param percentage 进度, 最大为100
     */
    void onUpdate(int percentage);

    /**
     * When posted by SXRender, msg is the text given with the result.
     */
    void onFinish(boolean success, String msg);

    void onCancel();
}
