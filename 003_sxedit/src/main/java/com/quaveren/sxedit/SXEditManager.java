/*
 * Public entry point for an editing session. The constructor turns the caller's SXEditOptions into
 * an internal EditOptions and builds one EditManager from it. removeTimeError and release pass
 * straight through to that EditManager. The class also declares the listener contract for render
 * and playback callbacks, whose receiver is kept in mDelegate. mEditManager is never reset here,
 * so any call made after release still reaches the same released instance.
 */
package com.quaveren.sxedit;

import android.view.SurfaceView;

import androidx.annotation.ColorInt;

import com.quaveren.sxedit.internal.EditManager;
import com.quaveren.sxedit.internal.EditOptions;
import com.quaveren.sxedit.track.SXMediaTrack;
import com.quaveren.sxedit.track.SXStickerTrack;
import com.quaveren.sxedit.track.SXTextTrack;
import com.quaveren.sxedit.track.SXTrack;

import java.util.List;

public class SXEditManager {
    /**
     * The one internal engine behind this facade; it is assigned only in the constructor.
     */
    private EditManager mEditManager;
    /**
     * Package-private receiver for SXEditManagerListener callbacks; it is null until code in this
     * package assigns it.
     */
    SXEditManagerListener mDelegate = null;
    
    public SXEditManager(SXEditOptions editOptions) {
        // The public options are wrapped in EditOptions so that the internal layer works with its
        // own type rather than the caller's object.
        mEditManager = new EditManager(new EditOptions(editOptions));
    }

    /**
     * 校准某时间点
     * @param sTime 预校准时间
     * @return 校准后的时间点
     */
    public double removeTimeError(double sTime) {
        // The internal manager does all the correction; this method adds no rounding or clamping
        // of its own.
        return mEditManager.removeTimeError(sTime);
    }

    public SXMainTrackGroup mainGroup() {
        return null;
    }

    public SXTrackGroup group(String groupID) {
        return null;
    }

    public SXTrackGroup addNewGroup() {
        return null;
    }

    public SXTrackGroup insertNewGroupAt(int insertIndex) {
        return null;
    }

    public void removeGroup(String groupID) {
    }

    public List<SXTrackGroup> groups() {
        return null;
    }

    public SXMediaTrack createMediaTrack(String resourcePath) {
        return null;
    }

    public SXStickerTrack createStickerTrack(String resourcePath, double duration) {
        return null;
    }

    public SXTextTrack createTextTrack(double duration) {
        return null;
    }

    public void deleteTrack(String trackID, boolean removeFromGroup) {
    }

    public SXTrack cloneTrack(String trackID) {
        return null;
    }

    public double editDuration() {
        return 0;
    }

    public void setBackgroundColor(@ColorInt int color) {
    }

    public void setBackgroundColor(float red, float green, float blue) {
    }

    public int setBackground(String resourcePath) {
        return 0;
    }

    public void removeBackground() {
    }

    public SXTrack hitPoint(float x, float y) {
        return null;
    }

    public SXTrack hitPoint(float x, float y, int screenType) {
        return null;
    }

    public boolean resetEditSize(int width, int height) {
        return false;
    }

    /**
     * Export callbacks cover start, fractional progress, finish with the output path, failure with
     * an error code and cancellation; playFrameIndex reports the frame that playback has reached.
     */
    public interface SXEditManagerListener {
        void renderStarted();
        void renderProgress(float progress);
        void renderFinished(String path);
        void renderFailed(int code);
        void renderCancelled();
        void playFrameIndex(int index);
    }

    public boolean start() {
        return false;
    }

    public void pause() {
    }

    public boolean isPlaying() {
        return false;
    }

    public void seek(float to) {
    }

    public boolean startRender(String path) {
        return false;
    }

    public void cancelRender() {
    }

    public SurfaceView getPlayerView() {
        return null;
    }

    public void decodeFile(String path, String itemSN, String itemFaceFeature, String toSavePath) {}

    public void release() {
        // Teardown is delegated entirely to the internal manager.
        mEditManager.release();
    }
}
