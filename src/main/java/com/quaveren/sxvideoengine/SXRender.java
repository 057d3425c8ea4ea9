/*
 * Delivers render lifecycle events to an SXRenderListener on the main thread. Subclasses call the
 * notifyUi methods from any thread. Each one posts a message to a Handler bound to the main
 * Looper. handleMessage turns the message code back into the matching listener call.
 */
package com.quaveren.sxvideoengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SXRender implements Handler.Callback {
    protected static final int MESSAGE_POST_START = 1;
    protected static final int MESSAGE_POST_PROGRESS = 2;
    protected static final int MESSAGE_POST_RESULT = 3;
    protected static final int MESSAGE_POST_CANCEL = 4;
    /**
     * Bound to the main Looper with this object as the callback, so listener methods run on the UI
     * thread whichever thread posted the message.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    protected SXRenderListener mRenderListener;

    public void setRenderListener(SXRenderListener renderListener) {
        mRenderListener = renderListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive while no listener is set are dropped without effect.
        if (mRenderListener == null) {
            return false;
        }
        switch (msg.what) {
            case MESSAGE_POST_START:
                mRenderListener.onStart();
                break;
            case MESSAGE_POST_PROGRESS:
                int progress = (Integer) (msg.obj);
                mRenderListener.onUpdate(progress);
                break;
            case MESSAGE_POST_RESULT:
                Bundle bundle = msg.getData();
                boolean success = bundle.getBoolean("success");
                String message = bundle.getString("msg");
                mRenderListener.onFinish(success, message);
                break;
            case MESSAGE_POST_CANCEL:
                mRenderListener.onCancel();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    protected void notifyUiStart() {
        mHandler.sendEmptyMessage(MESSAGE_POST_START);
    }

    protected void notifyUiProgress(float p) {
        // Converts a fraction to a whole percentage, truncating and capping at 100: 0.257 becomes
        // 25 and 1.2 becomes 100.
        int progress = Math.min(100, (int) (p * 100));
        Message message = mHandler.obtainMessage(MESSAGE_POST_PROGRESS, progress);
        mHandler.sendMessage(message);
    }

    protected void notifyUiResult(boolean success, String msg) {
        Message message = mHandler.obtainMessage(MESSAGE_POST_RESULT);
        // Packs the result under the keys "success" and "msg", which handleMessage reads back.
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putString("msg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    protected void notifyUiCancel() {
        mHandler.sendEmptyMessage(MESSAGE_POST_CANCEL);
    }
}
