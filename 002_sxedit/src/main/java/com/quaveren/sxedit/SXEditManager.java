/*
 * Wraps a native video-editing engine and drives its playback, preview and export on a dedicated
 * render thread. Editing calls for groups, tracks, composites, duration and background go straight
 * to native code on the caller's thread, using the handle in mNativeManager, and return a fallback
 * value once that handle is 0. Playback, seeking, surface work, frame capture, export and teardown
 * are queued as messages to mPlayerHandler, and PlayerCallback runs them one at a time on the
 * render thread. Results come back through mMainHandler, so listeners and callbacks run on the
 * main thread. Playback is a self-rescheduling PLAYER_RENDER message guarded by mPlaying.
 */
package com.quaveren.sxedit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;

/**
 * Every native call needs the library loaded through loadLibrary first, including the ones the
 * constructors make.
 */
public class SXEditManager extends SXBaseImpl {
    /**
     * Runs PlayerCallback; every message handled there is processed in order, so a long export
     * blocks ticks, seeks and captures until it ends.
     */
    private HandlerThread mRenderThread;
    private Handler mPlayerHandler;
    /**
     * Bound to the main looper with MainCallback, so progress, finish, resize and update callbacks
     * arrive on the main thread.
     */
    private Handler mMainHandler;
    /**
     * Native audio player handle created from the manager; PLAYER_DESTROY passes it to nDestroy
     * together with the manager handle and then zeroes it.
     */
    private long nAPlayer;
    /**
     * Native editor handle, and 0 once destroy() has run; every public method checks it before
     * calling native code.
     */
    private long mNativeManager;

    /**
     * Sent to native code by ordinal (NONE 0, LOOP_AUDIO 1, DROP_FRAME 2), so reordering these
     * constants changes what nRenderFrame receives.
     */
    public enum SyncType {
        NONE,
        LOOP_AUDIO,
        DROP_FRAME
    }

    private SyncType mSyncType = SyncType.DROP_FRAME;
    private static final String TAG = "SXEditManager";

    public SXEditManager(SXEditOptions option) {
        // The render thread and its handler must exist before anything can queue a message, so the
        // thread is started first.
        startThread();
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
        mNativeManager = nCreateEditManager(option.getNativeOptions());
        // The audio player is built from the manager, so it has to come after the manager handle
        // exists.
        nAPlayer = nCreateAPlayer(mNativeManager);
    }

    public SXEditManager(SXEditOptions options, String json) {
        // The check runs before startThread, so rejected input leaves no render thread running.
        if (TextUtils.isEmpty(json)) {
            throw new IllegalArgumentException("json is empty");
        }
        startThread();
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
        mNativeManager = nCreateEditManagerFromString(options.getNativeOptions(), json);
        nAPlayer = nCreateAPlayer(mNativeManager);
    }

    /**
     * A second call finds the handle already 0 and does nothing.
     */
    public void destroy() {
        if (mNativeManager != 0) {
            // The handle travels inside the message because the field is zeroed right away. Public
            // calls become no-ops at once, and so do the messages queued earlier, while native
            // teardown waits on the render thread until they have gone by.
            mPlayerHandler.obtainMessage(PLAYER_DESTROY, mNativeManager).sendToTarget();
            mNativeManager = 0;
        }
    }

    public Size getSize() {
        if (mNativeManager != 0) {
            // The native result is read as a width then height pair, so it must hold at least two
            // entries.
            int[] size = nSize(mNativeManager);
            return new Size(size[0], size[1]);
        }
        // After destroy a 0 x 0 size is returned, and setSurface and capture would then use that
        // size.
        return new Size(0, 0);
    }

    public double getFps() {
        if (mNativeManager != 0) {
            return nFps(mNativeManager);
        }
        // Returns 1 rather than 0 because renderFrame and MainCallback divide by this value; after
        // destroy, frame numbers then map one to one onto seconds.
        return 1;
    }

    public SXAudioManager getAudioManger() {
        if (mNativeManager != 0) {
            // A new wrapper is built on each call around the handle native code returns.
            return new SXAudioManager(nAudioManager(mNativeManager));
        }
        return null;
    }

    /**
     * A native result of 0 means no such group and is reported as null; each call builds a new
     * wrapper even for the same group.
     */
    public SXTrackGroup getGroup(String groupId) {
        if (mNativeManager != 0) {
            long group = nGroup(mNativeManager, groupId);
            if (group != 0) {
                return new SXTrackGroup(group, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    public SXTrackGroup addNewGroup() {
        if (mNativeManager != 0) {
            long group = nAddNewGroup(mNativeManager);
            if (group != 0) {
                return new SXTrackGroup(group, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    public SXTrackGroup addNewGroupAt(int index) {
        if (mNativeManager != 0) {
            long group = nAddGroupAt(mNativeManager, index);
            if (group != 0) {
                return new SXTrackGroup(group, mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
            }
        }
        return null;
    }

    public void deleteGroup(String trackGroupId) {
        if (mNativeManager != 0) {
            nDeleteGroup(mNativeManager, trackGroupId);
        }
    }

    /**
     * Returns null when destroyed or when native code returns no array; otherwise one new wrapper
     * per handle, in the native order.
     */
    public SXTrackGroup[] getGroups() {
        if (mNativeManager != 0) {
            long[] groups = nGroups(mNativeManager);
            if (groups != null) {
                SXTrackGroup[] trackGroups = new SXTrackGroup[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    trackGroups[i] = new SXTrackGroup(groups[i], mNativeManager, SXTrackGroup.SXGroupOwnType.Editor);
                }
                return trackGroups;
            }
        }
        return null;
    }

    public void moveGroupTo(String groupId, int index) {
        if (mNativeManager != 0) {
            nMoveGroupTo(mNativeManager, groupId, index);
        }
    }

    public SXMediaTrack createMediaTrack(String path) {
        // An empty path returns null without reaching native code; the other create methods
        // without a path check pass their arguments on unchecked.
        if (mNativeManager != 0 && !TextUtils.isEmpty(path)) {
            long mediaTrack = nCreateMediaTrack(mNativeManager, path);
            if (mediaTrack != 0) {
                return new SXMediaTrack(mediaTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXMediaTrack createMediaTrackWithResource(SXResource resource) {
        if (mNativeManager != 0) {
            // The resource is dereferenced here, so a null resource throws NullPointerException
            // while the manager is alive.
            long mediaTrack = nCreateMediaTrackWithResource(mNativeManager, resource.getNativeResource());
            if (mediaTrack != 0) {
                return new SXMediaTrack(mediaTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXStickerTrack createStickerTrack(String path, double duration) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(path)) {
            long stickerTrack = nCreateStickerTrack(mNativeManager, path, duration);
            if (stickerTrack != 0) {
                return new SXStickerTrack(stickerTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXTextTrack createTextTrack(double duration) {
        if (mNativeManager != 0) {
            long textTrack = nCreateTextTrack(mNativeManager, duration);
            if (textTrack != 0) {
                return new SXTextTrack(textTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXAudioTrack createAudioTrack(String path, double duration) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(path)) {
            long audioTrack = nCreateAudioTrack(mNativeManager, path, duration);
            if (audioTrack != 0) {
                return new SXAudioTrack(audioTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public void deleteTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            nDeleteTrack(mNativeManager, trackId);
        }
    }

    /**
     * Unlike the create methods, which build a fixed subclass, clone, lookup and hit test go
     * through SXTrack.createNewTrack.
     */
    public SXTrack cloneTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long clonedTrack = nCloneTrack(mNativeManager, trackId);
            if (clonedTrack != 0) {
                return SXTrack.createNewTrack(clonedTrack, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXTrack getTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long track = nTrack(mNativeManager, trackId);
            if (track != 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXComposite createComposite(int width, int height, long frames) {
        if (mNativeManager != 0) {
            long composite = nCreateComposite(mNativeManager, width, height, frames);
            if (composite != 0) {
                return new SXComposite(composite, mNativeManager);
            }
        }
        return null;
    }

    public SXComposite getComposite(String compositeId) {
        if (mNativeManager != 0) {
            long composite = nComposite(mNativeManager, compositeId);
            if (composite != 0) {
                return new SXComposite(composite, mNativeManager);
            }
        }
        return null;
    }

    public void deleteComposite(String compositeId) {
        if (mNativeManager != 0) {
            nDeleteComposite(mNativeManager, compositeId);
        }
    }

    /**
     * In seconds; renderFrame compares it against (frame + 1) / fps to decide when playback has
     * reached the end.
     */
    public double getDuration() {
        if (mNativeManager != 0) {
            return nDuration(mNativeManager);
        }
        return 0;
    }

    public void setDuration(double duration) {
        if (mNativeManager != 0) {
            nSetDuration(mNativeManager, duration);
        }
    }

    public long getFrames() {
        if (mNativeManager != 0) {
            return nFrames(mNativeManager);
        }
        return 0;
    }

    public double getContentMaxTime(boolean excludeAudio) {
        if (mNativeManager != 0) {
            return nContentMaxTime(mNativeManager, excludeAudio);
        }
        return 0.0d;
    }

    /**
     * Sets the length in frames, while setDuration takes seconds.
     */
    public void setDurationInFrame(long frames) {
        if (mNativeManager != 0) {
            nSetDurationInFrame(mNativeManager, frames);
        }
    }

    /**
     * Only the low 24 bits are read, so alpha is ignored; 0xFF3366CC gives r = 0x33/255 = 0.2, g =
     * 0x66/255 = 0.4, b = 0xCC/255 = 0.8.
     */
    public void setBackgroundColor(int color) {
        if (mNativeManager != 0) {
            // Shift binds tighter than the mask, so this is (color >> 16) & 0xff, and the mask
            // also drops the sign bits of a negative color.
            float r = (color >> 16 & 0xff) / 255.0f;
            float g = (color >> 8 & 0xff) / 255.0f;
            float b = (color & 0xff) / 255.0f;
            nSetBackgroundColor(mNativeManager, r, g, b);
        }
    }

    public void setBackgroundColor(float r, float g, float b) {
        if (mNativeManager != 0) {
            nSetBackgroundColor(mNativeManager, r, g, b);
        }
    }

    public void setBackgroundColor(String hexColorString) {
        if (mNativeManager != 0) {
            nSetBackgroundColorByHexString(mNativeManager, hexColorString);
        }
    }

    public SXTrack hitTest(PointF point) {
        if (mNativeManager != 0) {
            // Coordinates go to native code as given; 0 means nothing was hit and becomes null.
            long track = nHitTest(mNativeManager, point.x, point.y);
            if (track != 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Editor);
            }
        }
        return null;
    }

    public SXTrack hitTest(PointF point, int trackType) {
        if (mNativeManager != 0) {
            long track = nHitTest(mNativeManager, point.x, point.y, trackType);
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
     * Both accessors return 0 after destroy(), so callers can use them to tell whether the manager
     * is still alive.
     */
    public long getNativeManager() {
        return mNativeManager;
    }

    /**
     * Serializes the current edit through native code; null after destroy.
     */
    public String toJson() {
        if (mNativeManager == 0) {
            return null;
        }
        return nToJson(mNativeManager);
    }

    // Native methods
    public static void loadLibrary() {
        // Must run before any constructor or getCoreVersion, as all of them call native methods.
        System.loadLibrary("sx-edit");
        System.out.println("sx-edit loaded");
    }

    static native long nCreateEditManager(long options);

    static native long nCreateAPlayer(long nativeManager);

    static native void nDestroy(long nativeManager, long aPlayer);

    static native long nAudioManager(long nativeManager);

    static native double nFps(long nativeManager);

    static native int[] nSize(long nativeManager);

    static native double nDuration(long nativeManager);

    static native void nSetDuration(long nativeManager, double duration);

    static native double nContentMaxTime(long nativeManager, boolean excludeAudio);

    static native long nFrames(long nativeManager);

    static native void nSetDurationInFrame(long nativeManager, long frames);

    static native void nSetCurrentTime(long nativeManager, double time);

    static native boolean nStepForward(long nativeManager);

    static native void nSetBackgroundColor(long nativeManager, float r, float g, float b);

    static native void nSetBackgroundColorByHexString(long nativeManager, String hexColorString);

    static native long nGroup(long nativeManager, String groupId);

    static native long nAddNewGroup(long nativeManager);

    static native long nAddGroupAt(long nativeManager, int index);

    static native void nDeleteGroup(long nativeManager, String trackGroupId);

    static native void nMoveGroupTo(long nativeManager, String groupId, int groupIndex);

    static native long[] nGroups(long nativeManager);

    static native long nCreateMediaTrack(long nativeManager, String sourcePath);

    static native long nCreateMediaTrackWithResource(long nativeManager, long nResource);

    static native long nCreateStickerTrack(long nativeManager, String sourcePath, double duration);

    static native long nCreateTextTrack(long nativeManager, double duration);

    static native long nCreateAudioTrack(long nativeManager, String path, double duration);

    static native void nDeleteTrack(long nativeManager, String trackId);

    static native long nCloneTrack(long nativeManager, String trackId);

    static native long nTrack(long nativeManager, String trackId);

    static native long nCreateComposite(long nativeManager, int width, int height, long frames);

    static native long nComposite(long nativeManager, String compositeId);

    static native void nDeleteComposite(long nativeManager, String compositeId);

    static native long nHitTest(long nativeManager, float x, float y);

    static native long nHitTest(long nativeManager, float x, float y, int type);

    private static native String nToJson(long nativeManager);

    private static native long nCreateEditManagerFromString(long nativeOptions, String json);

    //open-gl

    private static native void nSetSurface(long nativeManager, Surface surface, int width, int height);

    /**
     * Returns the frame index just rendered; renderFrame treats it as the current frame for
     * progress and end detection.
     */
    private static native long nRenderFrame(long nativeManager, boolean output, long aPlayer, int syncType);

    private static native boolean nResetEditSize(long nativeManager, int width, int height, boolean updateNow);

    private static native void nPlayerStopped(long nativeManager, long aPlayer);

    private static native void nSurfaceChanged(long nativeManager);

    private native void nStartRender(long nativeManager, String outputPath, Surface inputSurface, long nativeMuxer);

    private static native String nGetCoreVersion();

    private static native void nCaptureFrame(long nativeManager, Bitmap bitmap);

    /**
     * Called only on the render thread, from PLAYER_SET_SURFACE and after an export; the surface
     * is sized to the edit size, not to the view.
     */
    void setSurface(Surface surface) {
        Size size = getSize();
        nSetSurface(mNativeManager, surface, size.getWidth(), size.getHeight());
    }

    private void startThread() {
        Log.e(TAG, "startThread: ");
        // Audio thread priority is given to the loop that renders frames and advances the native
        // audio player.
        mRenderThread = new HandlerThread("SXPlayer", Process.THREAD_PRIORITY_AUDIO);
        mRenderThread.start();
        // PlayerCallback is attached to this thread's looper, so every message it handles runs
        // here.
        mPlayerHandler = new Handler(mRenderThread.getLooper(), new PlayerCallback());
    }

    public boolean start() {
        if (mNativeManager == 0) return false;
        // The render loop is started only when it is not already running, so repeated start()
        // calls do not add extra self-rescheduling loops. A tick still queued from before a
        // pause() is dropped, as the new one takes its place.
        if (!mPlaying) {
            mPlaying = true;
            mPlayerHandler.removeMessages(PLAYER_RENDER);
            mPlayerHandler.sendEmptyMessage(PLAYER_RENDER);
            Log.d(TAG, "start: ");
            renderStartTime = -1;
        }
        return true;
    }

    /**
     * Only clears the flag; the PLAYER_RENDER tick that is already scheduled sees it, calls
     * nPlayerStopped and does not reschedule.
     */
    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * 跳转到指定时间（播放时同时调用的话会改变播放时间）
     *
     * @param time second
     */
    public boolean seek(double time) {
        if (mNativeManager == 0) return false;
        // Pending seeks are dropped so only the latest time is applied; the time is boxed as a
        // Double and unboxed by the handler.
        mPlayerHandler.removeMessages(PLAYER_SEEK);
        mPlayerHandler.obtainMessage(PLAYER_SEEK, time).sendToTarget();
        return true;
    }

    public void setSyncType(SyncType syncType) {
        if (mSyncType != syncType) {
            // Changing the sync type restarts from time 0; setting the same type does nothing.
            mSyncType = syncType;
            seek(0.0);
        }
    }

    public SyncType getSyncType() {
        return mSyncType;
    }

    /**
     * 更新当前画面, 主要用于播放暂停时添加新资源更新画面
     */
    public void updateCurrentFrame() {
        // While playing, the next tick already redraws, so an extra update is only queued when
        // paused.
        if (!mPlaying) {
            mPlayerHandler.sendEmptyMessage(PLAYER_UPDATE);
        }
    }

    /**
     * @param listener 更新完成回调，由主线程调用
     */
    public void updateCurrentFrame(UpdateListener listener) {
        // Queued even while playing; the listener is then invoked on the main thread after the
        // render.
        mPlayerHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, listener).sendToTarget();
    }

    public void sendActionToRenderThread(Runnable runnable) {
        if (runnable != null) {
            // Posted Runnables are run by the Handler directly, not through PlayerCallback, so the
            // destroyed check there does not apply to them.
            mPlayerHandler.post(runnable);
        }
    }

    public interface UpdateListener {
        void onUpdateFinish();
    }

    public interface CaptureFrameCallback {
        void onCaptureFrame(Bitmap bitmap);
    }

    //-----FOR GL START--------------------------------

    private long renderStartTime = 0;
    /**
     * Codes 0 to 9 are handled on the render thread; PLAYER_UPDATE_CALLBACK and
     * PLAYER_SURFACE_CHANGED are also reused as codes on the main handler.
     */
    private static final int PLAYER_RENDER = 0;
    private static final int PLAYER_SET_SURFACE = 1;
    private static final int PLAYER_SEEK = 2;
    private static final int PLAYER_UPDATE = 3;
    private static final int PLAYER_UPDATE_CALLBACK = 4;
    private static final int PLAYER_RESET_SIZE = 5;
    private static final int PLAYER_SURFACE_CHANGED = 6;
    private static final int PLAYER_RENDERING = 7;
    private static final int PLAYER_DESTROY = 8;
    private static final int PLAYER_CAPTURE = 9;

    private void renderFrame(boolean output) {
        // Output is true only for playback ticks; seeks, updates and surface changes pass false to
        // draw a single preview frame.
        long currentTime = nRenderFrame(mNativeManager, output, nAPlayer, mSyncType.ordinal());
        // Progress is posted before the end check, so every rendered frame is reported, including
        // the last.
        mMainHandler.obtainMessage(MAIN_PROGRESS, (int) currentTime).sendToTarget();
        double duration = getDuration();
        // The end is reached when the frame after this one would start at or past the duration; at
        // 30 fps and 2 s, frame 59 gives 60 / 30 = 2.0 and stops playback.
        if ((currentTime + 1) / getFps() >= duration) {
            // Clearing the flag makes the tick scheduled before this render take the stopped
            // branch; any render reaching the end counts, including one after a paused seek.
            mPlaying = false;
            Message message = Message.obtain();
            message.what = MAIN_PROGRESS;
            message.obj = (int) currentTime + 1; // 避免最后一帧进度不更新
            // The delay is one frame, 1000 / 30 = 33 ms; both messages carry the same delay and go
            // out in this order, so the final progress arrives before the finish call.
            mMainHandler.sendMessageDelayed(message, (long) (1000 / getFps()));
            mMainHandler.sendEmptyMessageDelayed(MAIN_FINISHED, (long) (1000 / getFps()));
        }
    }

    private boolean mPlaying = false;
    private boolean mStopped = true;
    private boolean mResizing = false;
    private boolean mRendering = false;
    private boolean mDestroyed = false;
    private Surface mSurface;

    /**
     * The surface is kept in mSurface so PLAYER_RENDERING can bind it again after an export.
     */
    public void setDisplaySurface(Surface surface) {
        mPlayerHandler.obtainMessage(PLAYER_SET_SURFACE, surface).sendToTarget();
        mSurface = surface;
    }

    public void surfaceChanged(Surface surface, int width, int height) {
        // Only the latest queued change runs; the handler calls nSurfaceChanged with the manager
        // handle alone.
        mPlayerHandler.removeMessages(PLAYER_SURFACE_CHANGED);
        mPlayerHandler.obtainMessage(PLAYER_SURFACE_CHANGED, width, height, surface).sendToTarget();
    }

    /**
     * Only the stored reference is cleared, so an export that finishes later binds null as the
     * display surface.
     */
    public void surfaceDestroyed() {
        mSurface = null;
    }

    long renderStart;

    private class PlayerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // After PLAYER_DESTROY, or once destroy() has zeroed the handle, every message but
            // PLAYER_DESTROY is consumed without touching native state.
            if (mDestroyed || (mNativeManager == 0 && msg.what != PLAYER_DESTROY)) {
                Log.e(TAG, "EditManager has been destroyed!");
                return true;
            }
            switch (msg.what) {
                case PLAYER_RENDER:
                    if (mPlaying) {
                        // The next tick is scheduled before rendering, so the period is 1000 / fps
                        // from the start of each tick rather than after the render time; at 25 fps
                        // that is 40 ms.
                        mPlayerHandler.sendEmptyMessageDelayed(PLAYER_RENDER, (long) (1000 / getFps()));
                        renderStart = System.currentTimeMillis();
                        renderFrame(true);
                    } else {
                        nPlayerStopped(mNativeManager, nAPlayer);
                        Log.d(TAG, "player stopped");
                    }
                    mStopped = !mPlaying;
                    break;
                case PLAYER_SET_SURFACE:
                    // A preview frame is drawn right away so the new surface shows the current
                    // position.
                    setSurface((Surface) msg.obj);
                    Log.d(TAG, "handleMessage: setSurface");
                    renderFrame(false);
                    break;
                case PLAYER_SEEK:
                    // The new time is applied at once; while playing, the next tick renders from
                    // it, and while paused a frame is drawn here.
                    nSetCurrentTime(mNativeManager, (double) msg.obj);
                    if (!mPlaying) {
                        renderFrame(false);
                    }
                    break;
                case PLAYER_UPDATE:
                    if (!mPlaying) {
                        // Removing any further queued updates collapses a burst of requests into
                        // one redraw.
                        mPlayerHandler.removeMessages(PLAYER_UPDATE);
                        renderFrame(false);
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    renderFrame(false);
                    // MainCallback handles PLAYER_UPDATE_CALLBACK by calling onUpdateFinish. Unlike
                    // PLAYER_UPDATE, this also renders while playing.
                    mMainHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, msg.obj).sendToTarget();
                    break;
                case PLAYER_RESET_SIZE:
                    mResizing = true;
                    // arg1 and arg2 carry width and height, and obj the boxed updateNow flag from
                    // resetEditSize.
                    nResetEditSize(mNativeManager, msg.arg1, msg.arg2, (Boolean) msg.obj);
                    Log.d(TAG, "handleMessage: editSize");
                    mResizing = false;
                    // The size is handed back to the main thread, where MainCallback runs the
                    // resize callback only if no surface change is still queued here.
                    mMainHandler.obtainMessage(PLAYER_SURFACE_CHANGED, msg.arg1, msg.arg2).sendToTarget();
                    break;
                case PLAYER_SURFACE_CHANGED:
                    Log.d(TAG, "handleMessage: surfaceChanged");
                    nSurfaceChanged(mNativeManager);
                    break;
                case PLAYER_RENDERING:
                    // Playback audio is stopped before export takes over the render thread.
                    nPlayerStopped(mNativeManager, nAPlayer);
                    long start = System.currentTimeMillis();
                    // Blocks this thread until the file is written, so every other message waits
                    // in the queue during the export.
                    startRender((String) msg.obj);
                    Log.d("EditManager", "Render time: " + (System.currentTimeMillis() - start));
                    // The display surface is bound again, because export rendered into the
                    // encoder's input surface.
                    setSurface(mSurface);
                    break;
                case PLAYER_CAPTURE:
                    CaptureFrameCallback callback = (CaptureFrameCallback) msg.obj;
                    Size size = getSize();
                    // The bitmap takes the edit size, not the surface size, and native code fills
                    // it before it is posted to the main thread.
                    Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                    nCaptureFrame(mNativeManager, bitmap);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCaptureFrame(bitmap);
                        }
                    });
                    break;
                case PLAYER_DESTROY:
                    // Set first so any message that is still handled before the looper quits is
                    // swallowed by the check above.
                    mDestroyed = true;
                    // The handle comes from the message, since destroy() zeroed the field before
                    // queueing it.
                    nDestroy((long) msg.obj, nAPlayer);
                    nAPlayer = 0;
                    // quitSafely still delivers messages that are already due and drops delayed
                    // ones such as the next render tick.
                    mRenderThread.quitSafely();
                    break;
            }
            return true;
        }
    }

    /**
     * Kept apart from the render-thread codes so the main handler can also take
     * PLAYER_UPDATE_CALLBACK and PLAYER_SURFACE_CHANGED without a clash.
     */
    private static final int MAIN_PROGRESS = 101;
    private static final int MAIN_FINISHED = 102;

    private class MainCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_PROGRESS:
                    if (mListener != null) {
                        int currentFrame = (int) msg.obj;
                        // The time is frame / fps; frame 45 at 30 fps gives 1.5 s.
                        mListener.onPlayFrame(currentFrame, currentFrame / getFps());
                    }
                    break;
                case MAIN_FINISHED:
                    if (mListener != null) {
                        mListener.onPlayFinished();
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    ((UpdateListener) msg.obj).onUpdateFinish();
                    break;
                case PLAYER_SURFACE_CHANGED:
                    // A newer surface change still queued on the render thread means another
                    // resize report will follow, so the callback waits for the last one.
                    if (!mPlayerHandler.hasMessages(PLAYER_SURFACE_CHANGED)) {
                        if (resizeCallback != null) {
                            resizeCallback.run();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    }

    private PlayerStateListener mListener;

    /**
     * @param listener 播放器状态监听
     */
    public void setPlayStateListener(PlayerStateListener listener) {
        this.mListener = listener;
    }

    /**
     * @param file 输出文件
     */
    public void render(String file) {
        // A call made while an export is running is ignored; the flag is cleared on the main
        // thread once the file is done.
        if (!mRendering) {
            mRendering = true;
            mPlayerHandler.obtainMessage(PLAYER_RENDERING, file).sendToTarget();
        }
    }

    /**
     * Runs on the render thread: prepare the encoder, render every frame into its input surface,
     * signal end of stream, wait for the muxer, then report on the main thread.
     */
    private boolean startRender(final String file) {
        Size size = getSize();
        Muxer muxer = new Muxer(file);
        Encoder encoder = new Encoder(muxer);
        // The frame rate is truncated to an int, so 29.97 fps is passed to the encoder as 29.
        encoder.prepareEncoder(size.getWidth(), size.getHeight(), (int) getFps());

        Surface inputSurface = encoder.getInputSurface();

        nStartRender(mNativeManager, file, inputSurface, muxer.getNativeMuxer());

        // Runs only after nStartRender returns, so the encoder sees end of stream once all frames
        // are in.
        encoder.signalEndOfInputStream();
        muxer.awaitRelease();
        // The flag is cleared and the listener called on the main thread, after the muxer has been
        // released.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRendering = false;
                if (mRenderListener != null) {
                    mRenderListener.renderFinished(file);
                }
            }
        });

        return false;
    }

    public void cancelRender() {
    }

    public void setRenderListener(RenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Each value is posted to the main thread; the listener is read when the Runnable runs, so a
     * listener set in the meantime gets it.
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

    private RenderListener mRenderListener;

    public interface RenderListener {
        void renderProgress(float progress);
    
        void renderFinished(String outPut);
    }

    public interface PlayerStateListener {
        /**
         * 播放时的帧更新回调，由主线程调用
         * @param frame 帧
         * @param time  时间
         */
        void onPlayFrame(int frame, double time);
    
        /**
         * 播放完成的回调，由主线程调用
         */
        void onPlayFinished();
    }

    /**
     * Holds a single callback, so a newer resetEditSize replaces one whose resize has not finished
     * yet.
     */
    private Runnable resizeCallback = null;

    public void resetEditSize(int width, int height, boolean updateNow, Runnable callback) {
        if (mNativeManager != 0) {
            resizeCallback = callback;
            // Only the latest requested size is applied; pending resizes are dropped.
            mPlayerHandler.removeMessages(PLAYER_RESET_SIZE);
            mPlayerHandler.obtainMessage(PLAYER_RESET_SIZE, width, height, updateNow).sendToTarget();
        }
    }

    /**
     * The frame is captured on the render thread; the callback is invoked on the main thread.
     */
    public void captureCurrentFrame(CaptureFrameCallback callback) {
        if (callback != null) {
            Message message = mPlayerHandler.obtainMessage(PLAYER_CAPTURE);
            message.obj = callback;
            message.sendToTarget();
        }
    }

    //-----FOR GL END--------------------------------

    public static String getCoreVersion() {
        // Static, so it works without an instance, but still needs loadLibrary first.
        return nGetCoreVersion();
    }
}
