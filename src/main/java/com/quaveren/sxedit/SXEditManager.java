/*
 * Wraps a native video-edit manager handle and runs all playback, seeking, resizing, frame capture
 * and export work on a dedicated "SXPlayer" handler thread, while listeners are called on the main
 * looper. Callers post PLAYER_* messages to mPlayerHandler. PlayerCallback runs them on the render
 * thread and sends MAIN_* messages or runnables back to mMainHandler, which MainCallback hands to
 * the registered listeners. Each constructor posts creation of the native manager to the render
 * thread and blocks until it exists. mHasSurface and mSurface are guarded by mSurfaceLock, which
 * both the SurfaceHolder callbacks and the render loop take. destroy() queues teardown; after it
 * runs, the render thread drops every message and getNativeObject() throws.
 */
package com.quaveren.sxedit;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;

import java.io.File;

/**
 * The editor facade: a factory for groups, tracks and composites, plus the owner of the render
 * thread, playback loop and export pipeline. Its getNativeHandle override returns the manager
 * pointer, which is 0 once destroyed.
 */
public class SXEditManager extends SXBaseImpl {
    /**
     * The ordinal is passed to nRenderFrame as the sync mode, so the constant order is
     * significant: NONE is 0, LOOP_AUDIO is 1 and DROP_FRAME is 2.
     */
    public enum SyncType {
        /// 不同步
        NONE,
        /// 以音频为基准
        LOOP_AUDIO,
        /// 以视频为基准，丢帧
        DROP_FRAME
    }

    /**
     * Default mode for playback; setSyncType replaces it and restarts from time 0.
     */
    private SyncType mSyncType = SyncType.DROP_FRAME;
    private static final String TAG = "SXEditManager";
    /**
     * Native manager pointer. It is 0 before creation and after PLAYER_DESTROY. Most public
     * methods test it and return a neutral value (null, 0, false) instead of calling native code.
     */
    private long mNativeManager;
    /**
     * Bound to mRenderThread's looper, so every message it carries is handled by PlayerCallback on
     * that thread.
     */
    private Handler mPlayerHandler;
    /** Set by the render thread once the native manager exists; the constructors wait for it. */
    private boolean mCreated;

    /**
     * Creates the manager from options. startThread must run first so mPlayerHandler exists, and
     * mMainHandler must be assigned before the post because the posted runnable locks and notifies
     * it.
     */
    public SXEditManager(final SXEditOptions options) {
        startThread();
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the render thread, so the native manager is created on the same thread
                // that later renders with it.
                mNativeManager = nCreateEditManager(options.getNativeOptions());
                synchronized (mMainHandler) {
                    mCreated = true;
                    mMainHandler.notifyAll();
                }
            }
        });
        // Waits until the render thread has created the manager. An interrupt is printed and
        // construction continues.
        synchronized (mMainHandler) {
            while (!mCreated) {
                try {
                    mMainHandler.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        // The audio player is created on the caller's thread after the wait, using the handle just
        // published. It is passed to every nRenderFrame, nPlayerStopped and nDestroy call.
        nAPlayer = nCreateAPlayer(mNativeManager);
    }

    /**
     * Same creation handshake as the other constructor, but the manager is restored from a JSON
     * string. The empty check runs before startThread, so a bad argument throws before any thread
     * is started.
     */
    public SXEditManager(final SXEditOptions options, final String json) {
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("json is empty");
        }
        startThread();
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                mNativeManager = nCreateEditManagerFromString(options.getNativeOptions(), json);
                synchronized (mMainHandler) {
                    mCreated = true;
                    mMainHandler.notifyAll();
                }
            }
        });
        synchronized (mMainHandler) {
            while (!mCreated) {
                try {
                    mMainHandler.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        nAPlayer = nCreateAPlayer(mNativeManager);
    }

    /**
     * Teardown is asynchronous. The handle travels in msg.obj, and the message goes to the back of
     * the queue, so already-queued render thread work runs first. A second call before it is
     * handled queues a duplicate that the mDestroyed check ignores.
     */
    public void destroy() {
        if (mNativeManager != 0)
            mPlayerHandler.obtainMessage(PLAYER_DESTROY, mNativeManager).sendToTarget();
    }

    /**
     * Returns the untransformed edit size; getSize(true) is the one used for export and for the
     * surface's fixed size.
     */
    public Size getSize() {
        return getSize(false);
    }

    /**
     * getNativeObject throws IllegalStateException after destroy. Otherwise nSize returns width at
     * index 0 and height at index 1.
     */
    public Size getSize(boolean transformed) {
        int[] array = nSize(getNativeObject(), transformed);
        return new Size(array[0], array[1]);
    }

    /**
     * Falls back to 1 when there is no manager, so the divisions by getFps() elsewhere never
     * divide by zero.
     */
    public double getFps() {
        if (mNativeManager != 0)
            return nFps(mNativeManager);

        return 1;
    }

    /**
     * Wraps whatever audio-manager pointer the native side returns; unlike its neighbours there is
     * no zero check on the manager.
     */
    public SXAudioManager getAudioManger() {
        return new SXAudioManager(nAudioManager(mNativeManager));
    }

    /**
     * Group lookups and creations wrap non-zero native pointers in an SXTrackGroup with the Editor
     * owner type and the manager handle. A missing manager or a 0 pointer yields null.
     */
    public SXTrackGroup getGroup(String id) {
        if (mNativeManager != 0) {
            long group = nGroup(mNativeManager, id);
            if (group != 0) {
                return new SXTrackGroup(group, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    public SXTrackGroup addNewGroup() {
        if (mNativeManager !=0 ) {
            long group = nAddNewGroup(mNativeManager);
            if (group != 0) {
                return new SXTrackGroup(group, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    /**
     * index is forwarded unchanged; this method does no range check.
     */
    public SXTrackGroup addNewGroupAt(int index) {
        if (mNativeManager != 0) {
            long group = nAddGroupAt(mNativeManager, index);
            if (group != 0) {
                return new SXTrackGroup(group, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    public void deleteGroup(String id) {
        if (mNativeManager != 0)
            nDeleteGroup(mNativeManager, id);
    }

    /**
     * Returns null only when the manager is gone or the native side returns null; an empty native
     * array gives an empty Java array, one wrapper per element in native order.
     */
    public SXTrackGroup[] getGroups() {
        if (mNativeManager != 0) {
            long[] gs = nGroups(mNativeManager);
            if (gs != null) {
                SXTrackGroup[] groups = new SXTrackGroup[gs.length];
                for (int i = 0; i < gs.length; i++) {
                    groups[i] = new SXTrackGroup(gs[i], mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
                }
                return groups;
            }
        }
        return null;
    }

    public void moveGroupTo(String id, int idx) {
        if (mNativeManager != 0)
            nMoveGroupTo(mNativeManager, id, idx);
    }

    /**
     * A null or empty path returns null without reaching native code; a 0 result from native also
     * yields null.
     */
    public SXMediaTrack createMediaTrack(String sourcePath) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(sourcePath)) {
            long track = nCreateMediaTrack(mNativeManager, sourcePath);
            if (track != 0) {
                return new SXMediaTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * Passes the resource's native pointer. The resource's type and validity are not checked here,
     * unlike createStickerTrack(SXResource, double).
     */
    public SXMediaTrack createMediaTrackWithResource(SXResource resource) {
        if (mNativeManager != 0) {
            long track = nCreateMediaTrackWithResource(mNativeManager, resource.getNativeResource());
            if (track != 0) {
                return new SXMediaTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXStickerTrack createStickerTrack(String sourcePath, double duration) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(sourcePath)) {
            long track = nCreateStickerTrack(mNativeManager, sourcePath, duration);
            if (track != 0) {
                return new SXStickerTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * Only sticker-type resources that report valid are accepted. Like the other tracks made here,
     * the track is wrapped with the Editor owner type.
     */
    public SXStickerTrack createStickerTrack(SXResource stickerResource, double duration) {
        if (stickerResource.isValid() && stickerResource.getType() == SXResourceType.Sticker) {
            long track = nCreateStickerTrack1(mNativeManager, stickerResource.getNativeResource(), duration);
            if (track != 0) {
                return new SXStickerTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * Text tracks need only a duration, since no source is given; the returned wrapper uses the
     * Editor owner type like the other tracks.
     */
    public SXTextTrack createTextTrack(double duration) {
        if (mNativeManager != 0) {
            long track = nCreateTextTrack(mNativeManager, duration);
            if (track != 0) {
                return new SXTextTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXAudioTrack createAudioTrack(String sourcePath, double duration) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(sourcePath)) {
            long track = nCreateAudioTrack(mNativeManager, sourcePath, duration);
            if (track != 0) {
                return new SXAudioTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXTemplateTrack createTemplateTrack(SXResource templateResource) {
        return createTemplateTrack(templateResource, false);
    }

    /**
     * Requires a live manager and a valid Template resource. startFromZero is forwarded as-is, and
     * the one-argument overload passes false.
     */
    public SXTemplateTrack createTemplateTrack(SXResource templateResource, boolean startFromZero) {
        if (mNativeManager != 0 && templateResource.isValid() && templateResource.getType() == SXResourceType.Template) {
            long track = nCreateTemplateTrack(mNativeManager, templateResource.getNativeResource(), startFromZero);
            if (track != 0) {
                return new SXTemplateTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * Both adjustment-track factories call native code without testing mNativeManager, returning
     * null only for a 0 track pointer.
     */
    public SXAdjustmentTrack createAdjustmentTrack(double duration) {
        long track = nCreateAdjustmentTrack(mNativeManager, duration);
        if (track != 0) {
            return new SXAdjustmentTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
        }
        return null;
    }

    public SXAdjustmentTrack createAdjustmentTrack(int width, int height, double duration) {
        long track = nCreateAdjustmentTrack1(mNativeManager, width, height, duration);
        if (track != 0) {
            return new SXAdjustmentTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
        }
        return null;
    }

    /**
     * Null or empty ids are ignored.
     */
    public void deleteTrack(String id) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(id)) {
            nDeleteTrack(mNativeManager, id);
        }
    }

    /**
     * SXTrack.createNewTrack builds the wrapper from the native pointer, so the result is typed as
     * the base SXTrack rather than a fixed subtype.
     */
    public SXTrack cloneTrack(String id) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(id)) {
            long track = nCloneTrack(mNativeManager, id);
            if (track != 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXTrack getTrack(String id) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(id)) {
            long track = nTrack(mNativeManager, id);
            if (track != 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    /**
     * frames is passed to the native parameter named duration; the overload below leaves the size
     * to the native side.
     */
    public SXComposite createComposite(int width, int height, long frames) {
        if (mNativeManager != 0) {
            long composite = nCreateComposite(mNativeManager, width, height, frames);
            if (composite != 0) {
                return new SXComposite(composite, mNativeManager);
            }
        }
        return null;
    }

    public SXComposite createComposite(long frames) {
        if (mNativeManager != 0) {
            long composite = nCreateComposite1(mNativeManager, frames);
            if (composite != 0) {
                return new SXComposite(composite, mNativeManager);
            }
        }
        return null;
    }

    public SXComposite getComposite(String id) {
        if (mNativeManager != 0) {
            long composite = nComposite(mNativeManager, id);
            if (composite != 0) {
                return new SXComposite(composite, mNativeManager);
            }
        }
        return null;
    }

    public void deleteComposite(String id) {
        if (mNativeManager != 0) {
            nDeleteComposite(mNativeManager, id);
        }
    }

    /**
     * Reports 0 seconds once destroyed; renderFrame compares this against the time of each stepped
     * frame.
     */
    public double getDuration() {
        if (mNativeManager != 0)
            return nDuration(mNativeManager);
        return 0;
    }

    public void setDuration(double duration) {
        if (mNativeManager != 0)
            nSetDuration(mNativeManager, duration);
    }

    public long getFrames() {
        if (mNativeManager != 0)
            return nFrames(mNativeManager);
        return 0;
    }

    /**
     * includeBottomMask is forwarded unchanged; 0 is returned without a manager.
     */
    public double getContentMaxTime(boolean includeBottomMask) {
        if (mNativeManager != 0) {
            return nContentMaxTime(mNativeManager, includeBottomMask);
        }

        return 0;
    }

    public void setDurationInFrame(long frames) {
        if (mNativeManager != 0)
            nSetDurationInFrame(mNativeManager, frames);
    }

    /**
     * Splits a packed 0xRRGGBB int into 0–1 floats. For example, 0xFF8000 gives r = 255/255 = 1.0,
     * g = 128/255 ≈ 0.502 and b = 0. Any bits above the low 24 are masked away, so an alpha byte
     * has no effect.
     */
    public void setBackgroundColor(int rgb) {
        if (mNativeManager != 0) {
            float r = ((rgb >> 16) & 0xFF) * 1.0f / 255;
            float g = ((rgb >> 8) & 0xFF) * 1.0f / 255;
            float b = (rgb & 0xFF) * 1.0f / 255;

            nSetBackgroundColor(mNativeManager, r, g, b);
        }
    }

    public void setBackgroundColor(float r, float g, float b) {
        if (mNativeManager != 0)
            nSetBackgroundColor(mNativeManager, r, g, b);
    }

    /**
     * The string is handed to native code as-is, with no parsing on the Java side.
     */
    public void setBackgroundColor(String rgbHexString) {
        if (mNativeManager != 0)
            nSetBackgroundColorByHexString(mNativeManager, rgbHexString);
    }

    /**
     * Coordinates are forwarded unchanged. A hit returns the track wrapped through
     * SXTrack.createNewTrack, and a miss (0) returns null. The overload below also forwards an int
     * type filter.
     */
    public SXTrack hitTest(PointF p) {
        if (mNativeManager != 0) {
            long track = nHitTest(mNativeManager, p.x, p.y);
            if (track != 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXTrack hitTest(PointF p, int type) {
        if (mNativeManager != 0) {
            long track = nHitTest(mNativeManager, p.x, p.y, type);
            if (track != 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    @Override
    long getNativeHandle() {
        return mNativeManager;
    }

    /**
     * Unlike getNativeObject, this returns 0 after destroy instead of throwing.
     */
    public long getNativeManager() {
        return mNativeManager;
    }

    /**
     * Returns null once destroyed; otherwise it returns the serialized edit produced by native
     * code.
     */
    public String toJson() {
        if (mNativeManager == 0) {
            return null;
        }
        return nToJson(mNativeManager);
    }

    /**
     * The JNI library must be loaded before any native method in this class is invoked, including
     * the static ones.
     */
    public static void loadLibrary() {
        System.loadLibrary("SXVideoSDK");
        System.out.println("libSXVideoSDK loaded");
    }

    private static native long nCreateEditManagerFromString(long options, String json);

    static native long nCreateEditManager(long options);

    /**
     * Takes both the manager and the audio player so that PLAYER_DESTROY releases them together.
     */
    static native void nDestroy(long manager, long aPlayer);

    static native long nAudioManager(long ptr);

    static native double nFps(long ptr);

    static native int[] nSize(long ptr, boolean transformed);

    static native double nDuration(long ptr);

    static native void nSetDuration(long ptr, double duration);

    static native double nContentMaxTime(long ptr, boolean includeBottomMask);

    static native long nFrames(long ptr);

    static native void nSetDurationInFrame(long ptr, long duration);

    static native void nSetCurrentTime(long ptr, double time);

    static native boolean nStepForward(long ptr);

    static native void nSetBackgroundColor(long ptr, float r, float g, float b);

    static native void nSetBackgroundColorByHexString(long ptr, String hexValue);

    static native long nGroup(long ptr, String id);

    static native long nAddNewGroup(long ptr);

    static native long nAddGroupAt(long ptr, int index);

    static native void nDeleteGroup(long ptr, String id);

    static native void nMoveGroupTo(long ptr, String id, int index);

    static native long[] nGroups(long ptr);

    static native long nCreateMediaTrack(long ptr, String sourcePath);

    static native long nCreateMediaTrackWithResource(long ptr, long resource);

    static native long nCreateStickerTrack(long ptr, String sourcePath, double duration);

    static native long nCreateStickerTrack1(long ptr, long stickerResource, double duration);

    static native long nCreateTextTrack(long ptr, double duration);

    static native long nCreateAudioTrack(long ptr, String sourcePath, double duration);

    static native long nCreateTemplateTrack(long ptr, long resource, boolean startFromZero);

    static native long nCreateAdjustmentTrack(long ptr, double duration);

    static native long nCreateAdjustmentTrack1(long ptr, int width, int height, double duration);

    static native void nDeleteTrack(long ptr, String id);

    static native long nCloneTrack(long ptr, String id);

    static native long nTrack(long ptr, String id);

    static native long nCreateComposite(long ptr, int width, int height, long duration);

    static native long nCreateComposite1(long ptr, long duration);

    static native long nComposite(long ptr, String id);

    static native void nDeleteComposite(long ptr, String id);

    static native long nCreateAPlayer(long ptr);

    static native long nHitTest(long ptr, float x, float y);

    static native long nHitTest(long ptr, float x, float y, int type);

    private static native String nToJson(long ptr);

    /**
     * The thread named "SXPlayer" that owns mPlayerHandler's looper. It is stopped with quitSafely
     * when PLAYER_DESTROY is handled.
     */
    private HandlerThread mRenderThread;
    /**
     * Native audio player handle created in the constructors and zeroed on destroy.
     */
    private long nAPlayer;

    /**
     * HandlerThread.getLooper blocks until the thread's looper is ready, so mPlayerHandler is
     * usable as soon as this returns. Audio priority is requested for the render loop.
     */
    private void startThread() {
        Log.e(TAG, "startThread: ");
        mRenderThread = new HandlerThread("SXPlayer", android.os.Process.THREAD_PRIORITY_AUDIO);
        mRenderThread.start();
        mPlayerHandler = new Handler(mRenderThread.getLooper(), new PlayerCallback());
    }

    /**
     * Binds the surface directly on the caller's thread under mSurfaceLock, without going through
     * the render thread.
     */
    @Deprecated
    public void setDisplaySurface(Surface surface) {
        createNativeSurface(surface);
    }

    /**
     * The width and height are not used; only a redraw is requested, and only when not playing.
     */
    @Deprecated
    public void surfaceChanged(Surface surface, int width, int height) {
        updateCurrentFrame();
    }


    @Deprecated
    public void surfaceDestroyed() {
        destroyNativeSurface();
    }

    /**
     * Returns false without a manager. If already playing, no second PLAYER_RENDER is posted,
     * because each one reschedules itself and two would run parallel loops. mPlaying is set before
     * sending so the handler sees it as true.
     */
    public boolean start() {
        if (mNativeManager == 0) {
            return false;
        }
        if (!mPlaying) {
            mPlaying = true;
            mPlayerHandler.sendEmptyMessage(PLAYER_RENDER);
            Log.d(TAG, "start: ");
            renderStartTime = -1;
        }
        return true;
    }

    /**
     * Only clears the flag. The next PLAYER_RENDER tick sees it false, calls nPlayerStopped and
     * stops rescheduling.
     */
    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Pending seeks are removed first, so a rapid series collapses to the latest one. For example,
     * seek(1) then seek(2) before the first is handled applies only 2. The seconds value travels
     * boxed in msg.obj and is unboxed as Double.
     */
    public boolean seek(double seconds) {
        if (mNativeManager == 0) {
            return false;
        }
        mPlayerHandler.removeMessages(PLAYER_SEEK);
        mPlayerHandler.obtainMessage(PLAYER_SEEK, seconds).sendToTarget();
        return true;
    }

    /**
     * A real change restarts from 0 seconds so the new mode starts from a known time; setting the
     * same type does nothing.
     */
    public void setSyncType(SyncType type) {
        if (mSyncType != type) {
            mSyncType = type;
            seek(0.0);
        }
    }

    public SyncType getSyncType() {
        return mSyncType;
    }

    /**
     * While playing, the render loop already redraws each tick, so a refresh is sent only when
     * paused.
     */
    public void updateCurrentFrame() {
        if (!mPlaying) {
            mPlayerHandler.sendEmptyMessage(PLAYER_UPDATE);
        }
    }

    /**
     * force is carried as arg1 = 1, which the PLAYER_UPDATE handler reads as forceUpdate for
     * nRenderFrame.
     */
    public void updateCurrentFrame(boolean force) {
        if (!force) {
            updateCurrentFrame();
        } else if (!mPlaying) {
            mPlayerHandler.obtainMessage(PLAYER_UPDATE, 1, 1).sendToTarget();
        }
    }

    public void updateCurrentFrame(UpdateListener listener) {
        updateCurrentFrame(listener, false);
    }

    /**
     * Sent regardless of mPlaying. The listener is called on the main thread after the render
     * thread refreshes, even when there is no surface and nothing was drawn.
     */
    public void updateCurrentFrame(UpdateListener listener, boolean force) {
        mPlayerHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, force ? 1 : 0, 0, listener).sendToTarget();
    }

    /**
     * Queued at the front so it runs before pending render, seek or update messages. On the render
     * thread nMakeCurrent is called first, and any Exception thrown by the runnable is printed and
     * swallowed.
     */
    public void sendActionToRenderThread(Runnable runnable) {
        if (runnable != null) {
            Message message = mPlayerHandler.obtainMessage(PLAYER_CUSTOM_ACTION, runnable);
            mPlayerHandler.sendMessageAtFrontOfQueue(message);
        }
    }

    private long renderStartTime = 0;

    /**
     * Render thread message codes handled by PlayerCallback's switch; MAIN_* codes go to a
     * different handler, so equal numbers do not clash.
     */
    private static final int PLAYER_RENDER = 0;
    private static final int PLAYER_SET_SURFACE = 1;
    private static final int PLAYER_SEEK = 2;
    private static final int PLAYER_UPDATE = 3;
    private static final int PLAYER_UPDATE_CALLBACK = 4;
    private static final int PLAYER_RESET_SIZE = 5;
    private static final int PLAYER_SURFACE_CHANGED = 6;
    private static final int PLAYER_SURFACE_DESTROYED = 7;
    private static final int PLAYER_RENDERING = 8;
    private static final int PLAYER_DESTROY = 9;
    private static final int PLAYER_CAPTURE = 10;
    private static final int PLAYER_CUSTOM_ACTION = 11;

    private void renderFrame(boolean stepForward) {
        renderFrame(stepForward, false);
    }

    /**
     * Renders one frame on the render thread and returns its index. Playback ends when the time at
     * the end of the frame reaches the duration within 1e-6. For example, at 30 fps with 2.0 s,
     * frame 59 gives 60/30 − 2.0 = 0 and stops, while frame 58 gives about −0.033 and continues.
     * Only stepped frames can end playback, so paused refreshes never fire MAIN_FINISHED.
     */
    private void renderFrame(boolean stepForward, boolean forceUpdate) {
        long frame = nRenderFrame(mNativeManager, stepForward, forceUpdate, nAPlayer, mSyncType.ordinal());
        // A PlayerStateListener2 may consume the frame on the render thread
        if (mListener != null && (!(mListener instanceof PlayerStateListener2)
                || !((PlayerStateListener2) mListener).afterFrameOnRenderThread((int) frame))) {
            mMainHandler.obtainMessage(MAIN_PROGRESS, (int) frame).sendToTarget();
        }
        double duration = getDuration();
        // Stop playing once the last frame has been reached
        if (stepForward && (frame + 1) / getFps() - duration >= -1e-6) {
            mPlaying = false;
            // Finish is reported one frame interval later, truncated to whole milliseconds
            // (1000/30 gives 33 ms). The tick already scheduled by PLAYER_RENDER then sees
            // mPlaying false and stops the native player.
            mMainHandler.sendEmptyMessageDelayed(MAIN_FINISHED, (long) (1000 / getFps()));
        }
    }

    /**
     * Runs only on the render thread. Once destroy has been handled, every later message is logged
     * and dropped, so nothing reaches the freed handle.
     */
    private class PlayerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (mDestroyed) {
                Log.e(TAG, "EditManager has been destroyed!");
                return true;
            }

            switch (msg.what) {
                // The next tick is scheduled before rendering, so frames are spaced from the start
                // of each frame (40 ms at 25 fps) rather than after render time. Holding
                // mSurfaceLock during the frame makes destroyNativeSurface wait until the frame is
                // done.
                case PLAYER_RENDER:
                    synchronized (mSurfaceLock) {
                        if (mHasSurface && mPlaying) {
                            mPlayerHandler.sendEmptyMessageDelayed(PLAYER_RENDER, (long) (1000 / getFps()));
                            renderStart = System.currentTimeMillis();
                            renderFrame(true);
                        } else {
                            mPlaying = false;
                            nPlayerStopped(mNativeManager, nAPlayer);
                            Log.d(TAG, "player stopped");
                        }
                    }
                    break;
                // While playing, the next tick renders from the new time; when paused, the frame
                // is redrawn right away.
                case PLAYER_SEEK:
                    nSetCurrentTime(mNativeManager, (Double) msg.obj);
                    if (!mPlaying) {
                        updateCurrent();
                    }
                    break;
                // Queued duplicates are removed so a burst of refresh requests produces a single
                // redraw.
                case PLAYER_UPDATE:
                    if (!mPlaying) {
                        mPlayerHandler.removeMessages(PLAYER_UPDATE);
                        updateCurrent(msg.arg1 == 1);
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    updateCurrent(msg.arg1 == 1);
                    mMainHandler.obtainMessage(MAIN_UPDATE_CALLBACK, msg.obj).sendToTarget();
                    break;
                // arg1 and arg2 carry width and height, and obj carries the boxed enhance flag
                // given to the native force parameter. After resizing, the frame is redrawn and
                // the main thread is told so it can run resizeCallback.
                case PLAYER_RESET_SIZE:
                    mResizing = true;
                    nResetEditSize(mNativeManager, msg.arg1, msg.arg2, (Boolean) msg.obj);
                    Log.d(TAG, "handleMessage: editSize");
                    mResizing = false;
                    updateCurrent();
                    mMainHandler.obtainMessage(MAIN_SURFACE_CHANGED, msg.arg1, msg.arg2).sendToTarget();
                    break;
                case PLAYER_SURFACE_CHANGED:
                    Log.d(TAG, "handleMessage: surfaceChanged");
                    nSurfaceChanged(mNativeManager);
                    break;
                case PLAYER_SURFACE_DESTROYED:
                    nSurfaceDestroyed(mNativeManager);
                    mHasSurface = false;
                    break;
                // Export runs synchronously on the render thread after stopping playback, so other
                // messages wait until it returns. startRender destroys the native surface during
                // teardown, which is why mSurface is bound again afterwards if a surface is still
                // held.
                case PLAYER_RENDERING:
                    mPlaying = false;
                    nPlayerStopped(mNativeManager, nAPlayer);
                    long start = System.currentTimeMillis();
                    startRender((String) msg.obj);
                    Log.d("EditManager", "Render time: " + (System.currentTimeMillis() - start));

                    synchronized (mSurfaceLock) {
                        if (mHasSurface) {
                            nSetSurface(getNativeObject(), mSurface);
                        }
                    }
                    break;
                // mDestroyed is set first so later messages are ignored. quitSafely still delivers
                // messages already due and drops delayed ones, such as a pending render tick.
                case PLAYER_DESTROY:
                    mDestroyed = true;
                    nDestroy((long) msg.obj, nAPlayer);
                    mNativeManager = 0;
                    nAPlayer = 0;
                    mRenderThread.quitSafely();
                    break;
                case PLAYER_CAPTURE:
                    final CaptureFrameCallback callback = (CaptureFrameCallback) msg.obj;
                    Size size = getSize();
                    // Captured at the untransformed size; the bitmap is delivered on the main
                    // thread, or null for an edit without area.
                    final Bitmap bitmap = size.getWidth() > 0 && size.getHeight() > 0
                            ? Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888) : null;
                    if (bitmap != null)
                        nCaptureFrame(mNativeManager, bitmap);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCaptureFrame(bitmap);
                        }
                    });
                    break;
                // Only Runnable payloads are run; anything else in msg.obj is skipped.
                case PLAYER_CUSTOM_ACTION:
                    if (msg.obj instanceof Runnable) {
                        try {
                            nMakeCurrent(getNativeObject());
                            ((Runnable) msg.obj).run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // Every code is treated as handled, including unknown ones.
            return true;
        }

        private void updateCurrent() {
            updateCurrent(false);
        }

        /**
         * Refreshes the current frame without stepping forward, only while a surface is bound; the
         * lock keeps the surface from going away mid-frame.
         */
        private void updateCurrent(boolean force) {
            synchronized (mSurfaceLock) {
                if (mHasSurface) {
                    renderFrame(false, force);
                }
            }
        }
    }


    /**
     * Main-thread message codes handled by MainCallback.
     */
    private static final int MAIN_PROGRESS = 101;
    private static final int MAIN_FINISHED = 102;
    private static final int MAIN_UPDATE_CALLBACK = 4;
    private static final int MAIN_SURFACE_CHANGED = 6;

    /**
     * Besides delivering main-thread messages, it serves as the monitor for the constructor's wait
     * on mCreated.
     */
    private final Handler mMainHandler;
    /**
     * The last surface given to createNativeSurface, kept so it can be bound again after an
     * export.
     */
    private Surface mSurface;
    /**
     * Wall-clock time in milliseconds at the start of the latest PLAYER_RENDER tick.
     */
    long renderStart;

    /**
     * Runs on the main looper. Returning false lets the Handler's own handleMessage run as well.
     */
    private class MainCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The timestamp is frame/fps; for example, frame 45 at 30 fps is reported as 1.5
                // s.
                case MAIN_PROGRESS:
                    if (mListener != null) {
                        int frame = (int) msg.obj;
                        mListener.onPlayFrame(frame, frame / getFps());
                    }
                    break;
                case MAIN_FINISHED:
                    if (mListener != null)
                        mListener.onPlayFinished();
                    break;
                case MAIN_UPDATE_CALLBACK:
                    ((UpdateListener) msg.obj).onUpdateFinish();
                    break;
                // The resize callback is skipped while a PLAYER_SURFACE_CHANGED message is still
                // queued.
                case MAIN_SURFACE_CHANGED:
                    if (resizeCallback != null && !mPlayerHandler.hasMessages(PLAYER_SURFACE_CHANGED)) {
                        resizeCallback.run();
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * Receives frame progress and finish on the main thread; null disables both.
     */
    private PlayerStateListener mListener;
    /**
     * Set by start and cleared by pause, by the render loop when the surface is missing, at the
     * last frame, or before export.
     */
    private boolean mPlaying = false;
    /**
     * True only while nResetEditSize runs on the render thread.
     */
    private boolean mResizing = false;
    /**
     * Blocks a second render() request until the current export finishes. It is cleared on the
     * main thread after success, or on the render thread after a failed export.
     */
    private boolean mRendering = false;
    private boolean mDestroyed = false;

    /**
     * Both callbacks are delivered on the main thread.
     */
    public interface PlayerStateListener {
        void onPlayFrame(int frame, double ts);

        void onPlayFinished();
    }

    /**
     * afterFrameOnRenderThread is called on the render thread for each frame; returning true
     * suppresses onPlayFrame for that frame.
     */
    public interface PlayerStateListener2 extends PlayerStateListener {
        boolean afterFrameOnRenderThread(int frame);
    }

    public void setPlayStateListener(PlayerStateListener listener) {
        mListener = listener;
    }

    /**
     * Applied only to the encoder built on Lollipop and newer; older devices ignore it.
     */
    private int mBitrate;

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

    /**
     * Queues an export to outputPath on the render thread. A call made while mRendering is true is
     * silently ignored.
     */
    public void render(String outputPath) {
        if (!mRendering) {
            mRendering = true;
            mPlayerHandler.obtainMessage(PLAYER_RENDERING, outputPath).sendToTarget();
        }
    }

    /**
     * Exports at the transformed size with the frame rate truncated to int (29.97 becomes 29).
     * nStartRender is reached only if the encoder prepared, because of short-circuit evaluation.
     * The cancel signal exists only for the duration of the native call so that cancelRender can
     * reach it from another thread. Below Lollipop the encoder object itself is passed to native
     * code; otherwise null is passed.
     */
    private boolean startRender(String outputPath) {
        boolean result;
        Size size = getSize(true);
        Muxer muxer = new Muxer(outputPath);
        Encoder encoder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EncoderApi21 encoderApi21 = new EncoderApi21(muxer);
            encoderApi21.setBitrate(mBitrate);
            encoder = encoderApi21;
        } else {
            encoder = new EncoderApi18(muxer);
        }
        boolean prepared = encoder.prepareEncoder(size.getWidth(), size.getHeight(), (int) getFps());

        Surface encoderInputSurface = encoder.getInputSurface();
        mNativeCancelSignal = nCreateCancelSignal();
        boolean api21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        result = prepared && nStartRender(mNativeManager, outputPath, encoderInputSurface, muxer.getNativeMuxer(), 
                mNativeCancelSignal, api21 ? null : encoder);
        // Teardown order: end encoder input (without an encoder, release the muxer directly),
        // await the muxer's release, then release the encoder and the native surface bound to its
        // input.
        if (prepared) {
            encoder.signalEndOfInputStream();
        } else {
            muxer.release();
        }
        muxer.awaitRelease();
        encoder.release();
        nSurfaceDestroyed(getNativeObject());

        // The signal is freed and zeroed so a later cancelRender does nothing.
        nDeleteSignal(mNativeCancelSignal);
        mNativeCancelSignal = 0;
        if (!result) {
            // A false result (cancelled or failed) deletes the partial output file and tells the
            // listener on the main thread.
            try {
                File file = new File(outputPath);
                file.delete();
                mRendering = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRenderListener != null) {
                        mRenderListener.renderFailed(outputPath);
                    }
                }
            });

        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRendering = false;
                    if (mRenderListener != null) {
                        mRenderListener.renderFinished(outputPath);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Does nothing when no export is in progress, because the signal is 0 outside startRender.
     */
    public void cancelRender() {
        if (mNativeCancelSignal != 0) {
            nCancelRender(mNativeCancelSignal);
        }
    }

    private long mNativeCancelSignal;

    public void setRenderListener(RenderListener renderListener) {
        this.mRenderListener = renderListener;
    }

    private RenderListener mRenderListener;

    /**
     * Can be called from any thread; the progress value is posted to the main thread before the
     * RenderListener sees it.
     */
    void progressFromNative(final float progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    mRenderListener.renderProgress(progress);
                }
            }
        });
    }


    /**
     * Replaced by each resetEditSize call, so only the latest runnable runs after a resize.
     */
    private Runnable resizeCallback = null;
    private static final boolean LOGGING = true;

    /**
     * Ignored without a manager. A pending resize is removed first so only the latest size is
     * applied; enhance travels boxed in msg.obj.
     */
    public void resetEditSize(int width, int height, boolean enhance, Runnable runnable) {
        if (mNativeManager != 0) {
            resizeCallback = runnable;
            mPlayerHandler.removeMessages(PLAYER_RESET_SIZE);
            mPlayerHandler.obtainMessage(PLAYER_RESET_SIZE, width, height, enhance).sendToTarget();
        }
    }

    /**
     * A null callback is ignored. The message goes to the back of the queue, so the capture
     * reflects seeks and updates queued before it.
     */
    public void captureCurrentFrame(CaptureFrameCallback callback) {
        if (callback != null) {
            Message message = mPlayerHandler.obtainMessage(PLAYER_CAPTURE);
            message.obj = callback;
            message.sendToTarget();
        }
    }

    public static String getCoreVersion() {
        return nGetCoreVersion();
    }

    /**
     * Returns 0 when there is no manager; otherwise it returns whatever value the native side
     * reports.
     */
    public long getEglContext() {
        if (mNativeManager != 0) {
            return nGetEglContext(mNativeManager);
        }
        return 0L;
    }

    private static native long nSetSurface(long mNativeManager, Surface mSurface);

    private static native long nRenderFrame(long mNativeManager, boolean stepForward, 
                                            boolean forceUpdate, long nAPlayer, int syncType);

    private static native boolean nResetEditSize(long mNativeManager, int width, int height, boolean force);

    private static native void nPlayerStopped(long nativeManager, long nAPlayer);

    private static native void nSurfaceChanged(long nativeManager);

    private static native void nSurfaceDestroyed(long nativeManager);

    private native boolean nStartRender(long mNativeManager, String outputPath, Surface encoderSurface, 
                                        long muxer, long cancelSignal, Object encoder);

    private static native String nGetCoreVersion();

    private static native void nCaptureFrame(long mNativeManager, Bitmap bitmap);

    private static native long nGetEglContext(long mNativeManager);

    private static native long nCreateCancelSignal();

    private static native void nCancelRender(long nCancelSignal);

    private static native void nDeleteSignal(long nCancelSignal);

    private static native void nMakeCurrent(long mNativeManager);

    /**
     * The SurfaceHolder currently attached, stored as Object and cast back when detaching.
     */
    private Object mNativeWindow;
    private SurfaceHolder.Callback mHolderCallback;
    private boolean mHasSurface = false;
    private final Object mSurfaceLock = new Object();

    /**
     * Attaches a SurfaceHolder whose lifecycle callbacks bind, refresh and release the native
     * surface. Calling it again with the same holder does nothing, because attach returns false.
     */
    public void attachTo(final SurfaceHolder holder) {
        if (attach(holder)) {
            SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (LOGGING)
                        Log.d(TAG, "surfaceCreated()");
                    createNativeSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    if (LOGGING)
                        Log.d(TAG, "surfaceChanged(" + width + ", " + height + ")");
                    updateCurrentFrame();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (LOGGING)
                        Log.d(TAG, "surfaceDestroyed()");
                    destroyNativeSurface();
                }
            };
            // Kept in mHolderCallback so attach can remove it when another holder replaces this
            // one.
            holder.addCallback(mHolderCallback = callback);

            // Set fixed size
            Size size = getSize(true);
            if (size.getWidth() > 0 && size.getHeight() > 0) {
                holder.setFixedSize(size.getWidth(), size.getHeight());
            }

            // Call surfaceCreated() and surfaceChanged() immediately if the surface is already valid.
            Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                callback.surfaceCreated(holder);
                // Replays the creation and size change by hand, since adding a callback to an
                // already-valid surface does not trigger surfaceCreated. The format argument is
                // not used by the callback.
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, holder.getSurfaceFrame().width(),
                        holder.getSurfaceFrame().height());
            }
        }
    }

    /**
     * Returns false for the already-attached window, so no second callback is added. A different
     * window detaches the previous native surface and the previous holder's callback first.
     */
    private boolean attach(Object window) {
        if (mNativeWindow != null) {
            if (mNativeWindow == window) {
                // nothing changed.
                return false;
            }
            ((SurfaceHolder) mNativeWindow).removeCallback(mHolderCallback);
            destroyNativeSurface();
        }
        mNativeWindow = window;
        return true;
    }

    /**
     * Binding and setting the flag happen under the same lock the render loop holds, so no frame
     * sees one without the other.
     */
    private void createNativeSurface(Surface surface) {
        synchronized (mSurfaceLock) {
            nSetSurface(getNativeObject(), surface);
            mHasSurface = true;
            mSurface = surface;
        }
    }

    /**
     * Blocks until any frame in progress releases mSurfaceLock, then unbinds; the render loop
     * stops at its next tick because mHasSurface is false.
     */
    private void destroyNativeSurface() {
        synchronized (mSurfaceLock) {
            nSurfaceDestroyed(getNativeObject());
            mHasSurface = false;
            mSurface = null;
        }
    }

    /**
     * Used where a live manager is required; it throws IllegalStateException after destroy instead
     * of passing 0 to native code.
     */
    public long getNativeObject() {
        if (mNativeManager == 0) {
            throw new IllegalStateException("SXEditManager has been destroyed");
        }
        return mNativeManager;
    }

    /**
     * onUpdateFinish is called on the main thread after the requested refresh.
     */
    public interface UpdateListener {
        void onUpdateFinish();
    }

    /**
     * All three callbacks are delivered on the main thread.
     */
    public interface RenderListener {
        void renderProgress(float progress);

        void renderFinished(String outputVideoPath);

        /**
         * The export was cancelled or failed; its output file has been deleted.
         */
        default void renderFailed(String outputVideoPath) {
        }
    }

    /**
     * Called on the main thread with the captured bitmap, or with null when the edit size has no
     * area.
     */
    public interface CaptureFrameCallback {
        void onCaptureFrame(Bitmap bitmap);
    }
}
