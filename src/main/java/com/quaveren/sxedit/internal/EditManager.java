/*
 * Wraps a native editing context, held as a long handle, behind Java calls that build and query
 * track groups, tracks, audio items and the background, and it also drives preview playback and
 * export. Editing calls go to native code on the caller's thread. Preview rendering, seeks,
 * surface binding, resizes and exports are queued as messages to a dedicated player thread, which
 * handles them one at a time in order. Anything a listener sees is passed back to the main thread
 * through a second handler. Playback is a render message that re-queues itself until pause clears
 * mPlaying or renderFrame reaches the end of the edit.
 */
package com.quaveren.sxedit.internal;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.quaveren.sxedit.SXPlayerView;

import java.util.ArrayList;
import java.util.List;

public class EditManager {
    private static final String TAG = "EditManager";
    /**
     * Handle returned by nSetupContext. Most calls first check that it is positive and otherwise
     * return null, zero, -1 or false, or do nothing, without calling native code.
     */
    private long mNativeManager;
    private EditOptions mOptions;
    private SXPlayerView mPlayerView;

    /**
     * The player thread is started first so that mPlayerHandler exists before anything can post to
     * it. getFps reads the copied mFps, so later writes to the options' fps field do not change
     * it.
     */
    public EditManager(EditOptions options) {
        startThread();
        this.mOptions = options;
        mFps = options.fps;
        mNativeManager = EditManagerJni.nSetupContext(mOptions.mNativeOptions);
        mMainHandler = new Handler(Looper.getMainLooper(), new MainCallback());
    }
    //移除时间误差，对齐到帧
    public double removeTimeError(double time) {
        // The cast truncates toward zero to a whole frame index. At 30 fps, 1.05 s gives 31.5,
        // which becomes frame 31, and the method returns 31 / 30, about 1.0333 s.
        int frame = (int)(time * getFps() );
        return frame * 1.0 / getFps();
    }

    public Size getSize() {
        // Native code returns a two-int array, read as width then height. With no native context
        // the size is 0 by 0.
        if (mNativeManager > 0) {
            int[] sizes = EditManagerJni.nGetSize(mNativeManager);
            return new Size(sizes[0], sizes[1]);
        }
        return new Size(0, 0);
    }

    private final int mFps;
    public int getFps() {
        return mFps;
    }

    public MainTrackGroup mainGroup() {
        if (mNativeManager > 0) {
            // The native group pointer is wrapped together with the manager handle. A non-positive
            // pointer is treated as "no group" and gives null.
            long nativeTrackGroup = EditManagerJni.nMainGroup(mNativeManager);
            if (nativeTrackGroup > 0) {
                return new MainTrackGroup(nativeTrackGroup, mNativeManager);
            }
        }
        return null;
    }

    public TrackGroup group(String id) {
        if (mNativeManager > 0) {
            // An unknown id gives null by the same non-positive-pointer rule.
            long nativeTrackGroup = EditManagerJni.nGroup(mNativeManager, id);
            if (nativeTrackGroup > 0) {
                return new TrackGroup(nativeTrackGroup, mNativeManager);
            }
        }
        return null;
    }

    public TrackGroup addNewGroup() {
        if (mNativeManager > 0) {
            long nativeTrackGroup = EditManagerJni.nAddNewGroup(mNativeManager);
            if (nativeTrackGroup > 0) {
                return new TrackGroup(nativeTrackGroup, mNativeManager);
            }
        }
        return null;
    }

    /**
     * 在指定位置插入track group
     * @param index 插入位置
     */
    public TrackGroup insertNewGroupAt(int index) {
        if (mNativeManager > 0) {
            long nativeTrackGroup = EditManagerJni.nInsertGroupAt(mNativeManager, index);
            if (nativeTrackGroup > 0) {
                return new TrackGroup(nativeTrackGroup, mNativeManager);
            }
        }
        return null;
    }

    public void removeGroup(String groupId) {
        if (mNativeManager > 0) {
            EditManagerJni.nRemoveGroup(mNativeManager, groupId);
        }
    }

    public TrackGroup[] groups() {
        if (mNativeManager > 0) {
            // A null array from native code yields null rather than an empty array, so callers can
            // receive either null or a zero-length array.
            long[] nativeGroups = EditManagerJni.nGroups(mNativeManager);
            if (nativeGroups != null) {
                TrackGroup[] groups = new TrackGroup[nativeGroups.length];
                for (int i = 0; i < nativeGroups.length; i++) {
                    groups[i] = new TrackGroup(nativeGroups[i], mNativeManager);
                }
                return groups;
            }
        }
        return null;
    }

    /**
     * 创建视频track
     */
    public MediaTrack createMediaTrack(String source) {
        // A null or empty source is rejected before it reaches native code.
        if (mNativeManager > 0 && !TextUtils.isEmpty(source)) {
            long nativeTrack = EditManagerJni.nCreateMediaTrack(mNativeManager, source);
            if (nativeTrack > 0) {
                return new MediaTrack(nativeTrack);
            }
        }
        return null;
    }
    /**
    　* @description 创建贴纸track
    　* @param source 贴纸路径
    　*
    　*/
    public StickerTrack createStickerTrack(String source, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(source)) {
            long nativeTrack = EditManagerJni.nCreateStickerTrack(mNativeManager, source, duration);
            if (nativeTrack > 0) {
                return new StickerTrack(nativeTrack);
            }
        }
        return null;
    }
    /**
    　* @description 创建文字track
    　* @param duration 时长
    　*
    　*/
    public TextTrack createTextTrack(double duration) {
        if (mNativeManager > 0) {
            long nativeTrack = EditManagerJni.nCreateTextTrack(mNativeManager, duration);
            if (nativeTrack > 0) {
                return new TextTrack(nativeTrack);
            }
        }
        return null;
    }

    /**
    　* @description removeFromGroup: 是否自动从group里面移除
    　*
    　*/
    public void removeTrack(String trackId, boolean removeFromGroup) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            EditManagerJni.nRemoveTrack(mNativeManager, trackId, removeFromGroup);
        }
    }

    public Track cloneTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            // The copy comes back as a new native pointer, which Track.createNewTrack wraps. A
            // non-positive pointer means no clone was made and gives null.
            long newTrack = EditManagerJni.nCloneTrack(mNativeManager, trackId);
            if (newTrack > 0) {
                return Track.createNewTrack(newTrack);
            }
        }
        return null;
    }

    /**
     * Holds the last edit duration read from native code. It is returned in place of a fresh read
     * while a resize is in progress.
     */
    private double mDuration = 0;
    public double editDuration() {
        if (mNativeManager > 0) {
            // mResizing is only true inside the player thread's PLAYER_RESET_SIZE case. A caller
            // that arrives during that window gets the cached value instead of querying the
            // context while it is being resized.
            if (mResizing)
                return mDuration;
            mDuration = EditManagerJni.nEditDuration(mNativeManager);
            return mDuration;
        } else {
            return 0;
        }
    }
    public long duration() {
        if (mNativeManager > 0) {
            return EditManagerJni.nDuration(mNativeManager);

        } else {
            return 0;
        }
    }
    /**
    　* @description 设置背景颜色
    　*
    　*/
    public void setBackgroundColor(int color) {
        if (mNativeManager > 0) {
            // Alpha is ignored and each channel is scaled to 0..1. For example, 0xFF336699 gives
            // red 51/255 = 0.2, green 102/255 = 0.4 and blue 153/255 = 0.6.
            float red = ((color >> 16) & 0xFF) / 255.0f;
            float green = ((color >> 8) & 0xFF) / 255.0f;
            float blue = (color  & 0xFF) / 255.0f;
            EditManagerJni.nSetBackgroundColor(mNativeManager, red, green, blue);
        }
    }
    /**
    　* @description 设置背景颜色
    　*
    　*/
    public void setBackgroundColor(float red, float green, float blue) {
        if (mNativeManager > 0) {
            // Unlike the int overload, no scaling is done here; the floats go to native code
            // unchanged.
            EditManagerJni.nSetBackgroundColor(mNativeManager, red, green, blue);

        }
    }

    /**
    　* @description 设置背景
    　*
    　*/
    public int setBackground(String resourcePath) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(resourcePath)) {
            // -1 is returned only when there is no context or the path is empty. Any other value
            // is whatever native code returns.
            return EditManagerJni.nSetBackground(mNativeManager, resourcePath);
        }
        return -1;
    }
    /**
    　* @description 移除背景
    　*
    　*/
    public void removeBackground() {
        if (mNativeManager > 0) {
            EditManagerJni.nRemoveBackground(mNativeManager);
        }
    }

    /**
    　* @description 查找点击的位置对应的track
    　*
    　*/
    public Track hitPoint(PointF point) {
        if (mNativeManager > 0) {
            // The point is dereferenced directly, so a null point throws here. A non-positive
            // native pointer means nothing was hit.
            long track = EditManagerJni.nHitPoint(mNativeManager, point.x, point.y);
            if (track > 0) {
                return Track.createNewTrack(track);
            }
        }
        return null;
    }

    public Track hitPoint(PointF point, int trackType) {
        if (mNativeManager > 0) {
            // This does the same lookup, but passes the track type code to native code unchanged.
            long track = EditManagerJni.nHitPoint(mNativeManager, point.x, point.y, trackType);
            if (track > 0) {
                return Track.createNewTrack(track);
            }
        }
        return null;
    }

    /**
     * Only one pending callback is kept, so a second resize requested before the first is handled
     * replaces it. It runs on the main thread.
     */
    private Runnable resizeCallback;

    /**
    　* @description 修改编辑分辨率
    　* @param　reRender 是否需要重新渲染
    　*
    　*/
    public boolean resetEditSize(final int width, final int height, final boolean reRender, Runnable callback) {
        if (mNativeManager > 0) {
            resizeCallback = callback;
            // Any resize still queued is dropped, so rapid calls apply only the latest size.
            // reRender travels boxed in obj, and width and height travel in arg1 and arg2.
            mPlayerHandler.removeMessages(PLAYER_RESET_SIZE);
            mPlayerHandler.obtainMessage(PLAYER_RESET_SIZE, width, height, reRender).sendToTarget();

        }
        return false;
    }

    //默认播放器
    SXPlayerView getPlayerView(Context context) {
        // The view is created once, on first call, and sized from the options at that moment, so a
        // later resize does not resize a view that already exists. A null context returns the
        // existing view, which may be null.
        if (mPlayerView == null && context != null) {
            mPlayerView = new SXPlayerView(context);
            mPlayerView.setSize(mOptions.width, mOptions.height);
        }
        return mPlayerView;
    }

    void setSurface(Surface surface) {
        // This is called on the player thread by the PLAYER_SET_SURFACE and PLAYER_RENDERING
        // cases. It passes the current option size, which a resize may have changed.
        EditManagerJni.nSetSurface(mNativeManager, surface, mOptions.width, mOptions.height);
    }

    private Handler mPlayerHandler;//处理播放
    private Handler mMainHandler;//处理回调到主线程

    /**
     * These are message codes for the player thread. PLAYER_UPDATE_CALLBACK and
     * PLAYER_SURFACE_CHANGED are reused on the main handler, and the MAIN_ codes start at 101 so
     * they stay apart.
     */
    private static final int PLAYER_RENDER = 0;
    private static final int PLAYER_SET_SURFACE = 1;
    private static final int PLAYER_SEEK = 2;
    private static final int PLAYER_UPDATE = 3;
    private static final int PLAYER_UPDATE_CALLBACK = 4;
    private static final int PLAYER_RESET_SIZE = 5;
    private static final int PLAYER_SURFACE_CHANGED = 6;
    private static final int PLAYER_RENDERING = 7;

    /**
     * Every case runs on the single player thread, so rendering, seeking, resizing and exporting
     * never run at the same time as each other.
     */
    private class PlayerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_RENDER:
                    if (mPlaying) {
                        // The next tick is queued before this frame renders. The period therefore
                        // stays near 1000 / fps ms (33 ms at 30 fps, after integer division) as
                        // long as a render takes less than that.
                        mPlayerHandler.sendEmptyMessageDelayed(PLAYER_RENDER, 1000 / getFps());
                        long renderEnd = System.currentTimeMillis();
                        // Logs the wall-clock gap since the previous tick, using renderStart.
                        Log.d(TAG, "render du " + (renderEnd - renderStart));
                        renderStart = renderEnd;

                        renderFrame(true);
                    } else {
                        // After pause or the end of playback, this tick renders nothing, reports
                        // the stop to native code and does not re-queue itself, so the loop ends.
                        EditManagerJni.nPlayerStopped(mNativeManager);
                        Log.d(TAG, "player stopped");
                    }
                    mStopped = !mPlaying;
                    break;
                case PLAYER_SET_SURFACE:
                    setSurface((Surface) msg.obj);
                    Log.d(TAG, "handleMessage: setSurface");
                    // Draws the current frame without advancing, so a newly bound surface shows
                    // the edit before playback starts.
                    renderFrame(false);
                    break;
                case PLAYER_SEEK:
                    // The position is unboxed from the Double that seek put in obj. While playing,
                    // the next tick renders from the new time anyway, so only a paused player
                    // renders here.
                    EditManagerJni.nSetCurrentTime(mNativeManager, (double) msg.obj);
                    if (!mPlaying)
                        renderFrame(false);
                    break;
                case PLAYER_UPDATE:
                    if (!mPlaying) {
                        // Drops any further queued updates, so a burst of updateCurrentFrame calls
                        // collapses into a single render.
                        mPlayerHandler.removeMessages(PLAYER_UPDATE);
                        renderFrame(false);
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    // This renders even while playing. The listener is then handed to the main
                    // thread, so onUpdateFinish runs only after this frame has been drawn.
                    renderFrame(false);
                    mMainHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, msg.obj).sendToTarget();
                    break;
                case PLAYER_SURFACE_CHANGED:
                    Log.d(TAG, "handleMessage: surfaceChanged");
                    EditManagerJni.nSurfaceChanged(mNativeManager);
                    break;
                case PLAYER_RESET_SIZE:
                    // The new size is stored in the options before native code resizes, so later
                    // setSurface and export setup use it. The main thread is then told, and it
                    // decides whether to run resizeCallback.
                    mResizing = true;
                    mOptions.width = msg.arg1;
                    mOptions.height = msg.arg2;
                    EditManagerJni.nResetEditSize(mNativeManager, msg.arg1, msg.arg2, (boolean) msg.obj);
                    Log.d(TAG, "handleMessage: editSize");
                    mResizing = false;
                    mMainHandler.obtainMessage(PLAYER_SURFACE_CHANGED, msg.arg1, msg.arg2).sendToTarget();
                    break;
                case PLAYER_RENDERING:
                    // The export blocks this thread from start to finish, so playback ticks and
                    // other messages wait behind it. Afterwards the preview is rebound to
                    // mSurface, which is null after surfaceDestroyed.
                    startRender((String) msg.obj);
                    setSurface(mSurface);
                    break;
            }
            return true;
        }
    }

    /**
     * Time of the previous render tick in milliseconds. It is used only for the log line that
     * measures the gap between ticks.
     */
    long renderStart;

    private static final int MAIN_PROGRESS = 101;
    private static final int MAIN_FINISHED = 102;
    /**
     * Runs on the main looper and delivers player results to the listeners.
     */
    private class MainCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_PROGRESS:
                    if (mListener != null)
                        mListener.onPlayFrame((int)msg.obj, ((int)msg.obj * 1.0 / getFps()));
                    break;
                case MAIN_FINISHED:
                    if (mListener != null) {
                        mListener.onPlayFinished();
                        Log.d(TAG, "play finish");
                    }
                    break;
                case PLAYER_UPDATE_CALLBACK:
                    ((UpdateListener)msg.obj).onUpdateFinish();
                    break;
                case PLAYER_SURFACE_CHANGED:
                    // The callback is skipped while a surface change is still queued on the player
                    // thread.
                    if (!mPlayerHandler.hasMessages(PLAYER_SURFACE_CHANGED) && resizeCallback != null) {
                        resizeCallback.run();
                    }
                default:
                    break;
            }
            return false;
        }
    }

    private void startThread() {
        Log.e(TAG, "startThread: " );
        // The thread runs at audio priority, and every PLAYER_ message is handled on its looper.
        HandlerThread handlerThread = new HandlerThread("SXPlayer", android.os.Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        mPlayerHandler = new Handler(handlerThread.getLooper(), new PlayerCallback());
    }

    /**
     * Lets the player thread finish what is queued, then quit. Call once the manager is no longer
     * used.
     */
    public void release() {
        // quitSafely drops messages delayed into the future, such as the next render tick.
        // Messages sent after this point are not delivered.
        mPlayerHandler.getLooper().quitSafely();
    }

    /**
     * start and pause write this flag on the caller's thread. renderFrame clears it on the player
     * thread when the end is reached.
     */
    private boolean mPlaying = false;

    private boolean mStopped = true;

    private boolean mResizing = false;

    /**
     * True from render until the main thread runs the runnable posted at the end of startRender.
     * While it is true, a second export request is ignored.
     */
    private boolean mRendering = false;
    public void setDisplaySurface(Surface surface) {
        // The surface is queued to the player thread and also kept in mSurface, which
        // PLAYER_RENDERING rebinds after an export.
        mPlayerHandler.obtainMessage(PLAYER_SET_SURFACE, surface).sendToTarget();
        mSurface = surface;
    }

    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    public void surfaceChanged(Surface surface, int width, int height) {
        // Only the latest pending surface change is kept.
        mPlayerHandler.removeMessages(PLAYER_SURFACE_CHANGED);
        mPlayerHandler.obtainMessage(PLAYER_SURFACE_CHANGED, width, height, surface).sendToTarget();

    }
    public void surfaceDestroyed() {
        // Clears only the surface that an export would rebind; the player thread is not told.
        mSurface = null;
    }
    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }
    public boolean start() {
        // With no native context there is nothing to play, and false is returned.
        if (mNativeManager <= 0)
            return false;
        // A second start while playing does not queue another render loop, and a tick still
        // queued from before a pause or the end of playback is dropped for the new loop's.
        if (!mPlaying) {
            mPlaying = true;
            mPlayerHandler.removeMessages(PLAYER_RENDER);
            mPlayerHandler.sendEmptyMessage(PLAYER_RENDER);
            Log.d(TAG, "start: ");
        }
        return true;
    }

    public boolean pause() {
        // Only the flag is cleared here. The next render tick sees it, draws nothing, reports the
        // stop to native code and ends the loop.
        mPlaying = false;
        return true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
    　* @description 移动到某个时间点
    　*
    　*/
    public boolean seek(double position) {
        if (mNativeManager <= 0)
            return false;
        // A seek still queued is replaced, so rapid seeks apply only the last position.
        mPlayerHandler.removeMessages(PLAYER_SEEK);
        mPlayerHandler.obtainMessage(PLAYER_SEEK, position).sendToTarget();
        return true;
    }

    public void updateCurrentFrame() {
        // While playing, the next tick redraws anyway, so nothing is queued.
        if (!mPlaying)
            mPlayerHandler.sendEmptyMessage(PLAYER_UPDATE);
    }

    public void updateCurrentFrame(UpdateListener listener) {
        // This is queued even while playing and is not coalesced, so each listener gets its own
        // render and its own callback.
        mPlayerHandler.obtainMessage(PLAYER_UPDATE_CALLBACK, listener).sendToTarget();
    }

    public void sendActionToRenderThread(Runnable runnable) {
        // The runnable runs on the player thread after the messages already queued. A null
        // runnable is ignored.
        if (runnable != null)
            mPlayerHandler.post(runnable);

    }

    //阻塞渲染
    public void renderFrame(boolean increase) {
        // increase asks native code to advance the play position. The index of the frame it drew
        // is reported to the main thread as progress.
        long renderedFrame = EditManagerJni.nRenderFrame(mNativeManager, increase);
        mMainHandler.obtainMessage(MAIN_PROGRESS, (int)renderedFrame).sendToTarget();
        double duration = editDuration();
        //播放结束
        if ((float) (renderedFrame + 1)/ mOptions.fps >= duration
        ) {
            // The drawn frame counts as lasting one frame period, using mOptions.fps. At 30 fps
            // with a 2.0 s edit, frame 59 gives 60 / 30 = 2.0, which ends playback. This test runs
            // on every render, including seek and update renders while paused.
            mPlaying = false;
            Message message = Message.obtain();
            message.what = MAIN_PROGRESS;
            // A final progress of frame + 1 and the finish notice are both sent one frame period
            // later. They are queued in that order, so listeners see the position reach the end
            // before onPlayFinished.
            message.obj = (int)renderedFrame + 1;
            mMainHandler.sendMessageDelayed(message, 1000 / getFps());
            mMainHandler.sendEmptyMessageDelayed(MAIN_FINISHED, 1000 / getFps());
        }
    }
    public interface UpdateListener {
        void onUpdateFinish();
    }
    public interface PlayerStateListener {
        /**
         * currentSecond is currentFrame divided by getFps().
         */
        void onPlayFrame(int currentFrame, double currentSecond);
        void onPlayFinished();
    }

    /**
     * Read on the main thread when each message arrives, so a listener set later still receives
     * messages already queued.
     */
    private PlayerStateListener mListener;

    public void setPlayStateListener(PlayerStateListener listener) {
        mListener = listener;
    }

    /**
    　* @description 音乐
    　*　创建一个Audio track
    　*/
    public AudioItem createAudioItem(String source, double startOffset) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(source)) {
            // Audio tracks are addressed by string id rather than by pointer. A null or empty id
            // from native code means no track was created.
            String trackId = EditManagerJni.nCreateAudioTrack(mNativeManager, source, startOffset);
            if (!TextUtils.isEmpty(trackId)) {
                return new AudioItem(mNativeManager, trackId);
            }
        }
        return null;
    }
    /**
    　* @description 获取一个audio track
    　* @param　trackId 获取的track id
    　*
    　*/
    public AudioItem getAudioItem(String trackId) {
        // Existence is checked in native code, so an unknown id yields null instead of an item for
        // a missing track.
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId) && EditManagerJni.nHasAudioTrack(mNativeManager, trackId)) {
            return new AudioItem(mNativeManager, trackId);
        }
        return null;
    }
    /**
    　* @description 删除一个audio track
    　* @param　trackId 删除的track id
    　*
    　*/
    public void deleteAudioItem(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            EditManagerJni.nDeleteAudio(mNativeManager, trackId);
        }

    }
    /**
    　* @description 复制一个audio track
    　* @param　trackId 被复制的track id
    　*
    　*/
    public AudioItem cloneAudioItem(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            // The returned id names the copy and is wrapped as a new item; an empty id yields
            // null.
            String audioId = EditManagerJni.nCloneAudioTrack(mNativeManager, trackId);
            if (!TextUtils.isEmpty(audioId)) {
                return new AudioItem(mNativeManager, audioId);
            }
        }
        return null;
    }
    /**
    　* @description 拆分一个audio
    　* @param　id 被拆分的track id
    　* @param　second 时间
    　*
    　*/
    public AudioItem splitAudioItem(String id, double second) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(id)) {
            // The returned id names the track produced by the split. It is wrapped as a new item,
            // and an empty id yields null.
            String audioId = EditManagerJni.nSplitAudioTrack(mNativeManager, id, second);
            if (!TextUtils.isEmpty(audioId)) {
                return new AudioItem(mNativeManager, audioId);
            }
        }
        return null;
    }
    /**
    　* @description 获取audio item列表
    　*
    　*/
    public List<AudioItem> getAudioItems() {
        if (mNativeManager > 0) {
            String[] audios = EditManagerJni.nGetAudioTracks(mNativeManager);
            // A null or empty id array yields null, not an empty list.
            if (audios != null && audios.length > 0) {
                List<AudioItem> list = new ArrayList<>(audios.length);
                for (String audio : audios) {
                    list.add(new AudioItem(mNativeManager, audio));
                }
                return list;
            }
        }
        return null;
    }

    public void render(String outputPath) {
        // Requests are ignored while an export is running. The flag is cleared on the main thread
        // once startRender has finished.
        if (!mRendering) {
            mRendering = true;
            mPlayerHandler.obtainMessage(PLAYER_RENDERING, outputPath).sendToTarget();
        }
    }
    public interface RenderListener {
        void renderProgress(float progress);
        void renderFinished(String outputPath);
    }
    private RenderListener mRenderListener;
    /**
     * This runs on the player thread through PLAYER_RENDERING. It builds the export chain from the
     * current option size and fps, and hands the encoder's input surface and the native muxer to
     * nStartRender.
     */
    public boolean startRender(final String outputPath) {
        Encoder encoder = new Encoder();
        encoder.prepareEncoder(mOptions.width, mOptions.height, mOptions.fps);
        Surface inputSurface = encoder.getInputSurface();
        Muxer muxer = new Muxer(outputPath);
        encoder.setMuxer(muxer);
        nStartRender(mNativeManager, outputPath, inputSurface, muxer.getNativeMuxer());
        // End of stream is signalled only after nStartRender returns. This thread then waits for
        // the muxer to release and releases the encoder before reporting.
        encoder.signalEndOfInputStream();
        muxer.awaitRelease();
        encoder.release();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRendering = false;
                if (mRenderListener != null) {
                    mRenderListener.renderFinished(outputPath);
                }
            }
        });
        return false;

    }

    public void cancelRender() {

    }

    /**
     * The listener is read on the main thread when progress and finish runnables run.
     */
    public void setRenderListener(RenderListener listener) {
        this.mRenderListener = listener;
    }
    // 由native层回调导出进度，转到主线程通知
    void progressFromNative(final float progress) {
        // progress is captured per call. The listener is read when the runnable runs, so a
        // listener set after an export has begun still gets later updates.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null) {
                    mRenderListener.renderProgress(progress);
                }
            }
        });
    }

    private native void nStartRender(long manager, String outputPath, Surface surface, long nativeMuxer);
}
