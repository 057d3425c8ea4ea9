/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXEditManager. It keeps plain state per object
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for.
 */
package com.quaveren.sxedit;

import android.graphics.Color;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXEditManager.class)
public class ShadowSXEditManager {

    // ---- the edit, its groups, tracks, composites, hit test, JSON (E1-E5, E15)

    /** The version the stand-in reports. */
    static final String CORE_VERSION = "stand-in";

    @Implementation
    protected static long nCreateEditManager(long options) {
        StubEditOptions o = StubEditOptions.of(options);
        return o == null ? 0 : new StubEdit(o.width, o.height, o.fps).handle;
    }

    @Implementation
    protected static long nCreateEditManagerFromString(long options, String json) {
        StubEdit edit = StubEdit.fromJson(json);
        return edit == null ? 0 : edit.handle;
    }

    @Implementation
    protected static long nCreateAPlayer(long ptr) {
        StubEdit edit = StubEdit.of(ptr);
        return edit == null ? 0 : edit.handle;
    }

    @Implementation
    protected static void nDestroy(long manager, long aPlayer) {
        StubEdit edit = StubEdit.of(manager);
        if (edit != null) {
            edit.destroy();
        }
    }

    @Implementation
    protected static String nGetCoreVersion() {
        return CORE_VERSION;
    }

    @Implementation
    protected static String nToJson(long ptr) {
        StubEdit edit = StubEdit.of(ptr);
        return edit == null ? null : edit.toJson();
    }

    @Implementation
    protected static double nFps(long ptr) {
        return StubEdit.of(ptr).fps;
    }

    @Implementation
    protected static int[] nSize(long ptr, boolean transformed) {
        StubEdit edit = StubEdit.of(ptr);
        return new int[]{edit.width, edit.height};
    }

    @Implementation
    protected static double nDuration(long ptr) {
        return StubEdit.of(ptr).duration();
    }

    @Implementation
    protected static void nSetDuration(long ptr, double duration) {
        StubEdit.of(ptr).explicitDuration = duration;
    }

    @Implementation
    protected static double nContentMaxTime(long ptr, boolean includeBottomMask) {
        return StubEdit.of(ptr).contentEnd(false);
    }

    @Implementation
    protected static long nFrames(long ptr) {
        return StubEdit.of(ptr).frames();
    }

    @Implementation
    protected static void nSetDurationInFrame(long ptr, long frames) {
        StubEdit edit = StubEdit.of(ptr);
        edit.explicitDuration = frames / edit.fps;
    }

    @Implementation
    protected static void nSetBackgroundColor(long ptr, float r, float g, float b) {
        StubEdit.of(ptr).background = Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    /** "#rrggbb" or "0xrrggbb"; anything else leaves the colour. */
    @Implementation
    protected static void nSetBackgroundColorByHexString(long ptr, String hexValue) {
        String hex = hexValue == null ? "" : hexValue.replaceFirst("^(#|0[xX])", "");
        if (hex.matches("[0-9a-fA-F]{6}")) {
            StubEdit.of(ptr).background = 0xFF000000 | Integer.parseInt(hex, 16);
        }
    }

    @Implementation
    protected static long nGroup(long ptr, String id) {
        StubGroup group = StubEdit.of(ptr).group(id);
        return group == null ? 0 : group.handle;
    }

    @Implementation
    protected static long nAddNewGroup(long ptr) {
        return StubEdit.of(ptr).addGroup(-1).handle;
    }

    @Implementation
    protected static long nAddGroupAt(long ptr, int index) {
        return StubEdit.of(ptr).addGroup(Math.max(0, index)).handle;
    }

    @Implementation
    protected static void nDeleteGroup(long ptr, String id) {
        StubEdit.of(ptr).deleteGroup(id);
    }

    @Implementation
    protected static void nMoveGroupTo(long ptr, String id, int index) {
        StubEdit.of(ptr).moveGroup(id, index);
    }

    @Implementation
    protected static long[] nGroups(long ptr) {
        return StubEdit.of(ptr).groupHandles();
    }

    /** A media track of the file, or 0 when it is no image, video or audio. */
    static long createMediaTrack(StubTimeline owner, String path) {
        StubResource source = StubResource.fromFile(path, SXResourceType.Media.value, true);
        if (source.fileType == SXFileType.UnknownFile.ordinal()) {
            Handles.remove(source.handle);
            return 0;
        }
        return StubTrack.create(owner, SXTrack.SX_TRACK_TYPE_MEDIA, source, -1).handle;
    }

    static long createTrack(StubTimeline owner, int type, StubResource source, double duration) {
        if (source != null && !source.isValid()) {
            Handles.remove(source.handle);
            return 0;
        }
        return StubTrack.create(owner, type, source, duration).handle;
    }

    static StubResource heldResource(long resource) {
        StubResource r = StubResource.of(resource);
        return r == null ? null : r.held();
    }

    @Implementation
    protected static long nCreateMediaTrack(long ptr, String sourcePath) {
        return createMediaTrack(StubEdit.of(ptr), sourcePath);
    }

    @Implementation
    protected static long nCreateMediaTrackWithResource(long ptr, long resource) {
        StubResource source = heldResource(resource);
        return source == null ? 0 : createTrack(StubEdit.of(ptr), SXTrack.SX_TRACK_TYPE_MEDIA, source, -1);
    }

    @Implementation
    protected static long nCreateStickerTrack(long ptr, String sourcePath, double duration) {
        return createTrack(StubEdit.of(ptr), SXTrack.SX_TRACK_TYPE_STICKER,
                StubResource.fromFile(sourcePath, SXResourceType.Sticker.value, true), duration);
    }

    @Implementation
    protected static long nCreateStickerTrack1(long ptr, long stickerResource, double duration) {
        StubResource source = heldResource(stickerResource);
        return source == null ? 0 : createTrack(StubEdit.of(ptr), SXTrack.SX_TRACK_TYPE_STICKER, source, duration);
    }

    @Implementation
    protected static long nCreateTextTrack(long ptr, double duration) {
        return createTrack(StubEdit.of(ptr), SXTrack.SX_TRACK_TYPE_TEXT, null, duration);
    }

    /** A duration of 0 or less takes the file's. */
    @Implementation
    protected static long nCreateAudioTrack(long ptr, String sourcePath, double duration) {
        return createTrack(StubEdit.of(ptr), SXTrack.SX_TRACK_TYPE_AUDIO,
                StubResource.fromFile(sourcePath, SXResourceType.Media.value, true), duration);
    }

    @Implementation
    protected static long nCreateTemplateTrack(long ptr, long resource, boolean startFromZero) {
        StubResource source = heldResource(resource);
        return source == null ? 0 : createTrack(StubEdit.of(ptr), SXTrack.SX_TRACK_TYPE_TEMPLATE, source, -1);
    }

    /** Of the edit's size. */
    @Implementation
    protected static long nCreateAdjustmentTrack(long ptr, double duration) {
        StubEdit edit = StubEdit.of(ptr);
        return adjustmentTrack(edit, edit.width, edit.height, duration);
    }

    @Implementation
    protected static long nCreateAdjustmentTrack1(long ptr, int width, int height, double duration) {
        return adjustmentTrack(StubEdit.of(ptr), width, height, duration);
    }

    static long adjustmentTrack(StubTimeline owner, int width, int height, double duration) {
        StubTrack track = StubTrack.create(owner, SXTrack.SX_TRACK_TYPE_ADJUSTMENT, null, duration);
        track.width = width;
        track.height = height;
        return track.handle;
    }

    @Implementation
    protected static void nDeleteTrack(long ptr, String id) {
        StubEdit.of(ptr).deleteTrack(id);
    }

    /** A copy with a new id, in no group; 0 for an unknown id. */
    @Implementation
    protected static long nCloneTrack(long ptr, String id) {
        StubTrack track = StubTrack.find(ptr, id);
        return track == null ? 0 : track.copy().handle;
    }

    @Implementation
    protected static long nTrack(long ptr, String id) {
        StubTrack track = StubTrack.find(ptr, id);
        return track == null ? 0 : track.handle;
    }

    @Implementation
    protected static long nCreateComposite(long ptr, int width, int height, long duration) {
        return StubComposite.create(StubEdit.of(ptr), width, height, duration).handle;
    }

    /** Of the edit's size. */
    @Implementation
    protected static long nCreateComposite1(long ptr, long duration) {
        StubEdit edit = StubEdit.of(ptr);
        return StubComposite.create(edit, edit.width, edit.height, duration).handle;
    }

    @Implementation
    protected static long nComposite(long ptr, String id) {
        StubComposite composite = StubEdit.of(ptr).composite(id);
        return composite == null ? 0 : composite.handle;
    }

    @Implementation
    protected static void nDeleteComposite(long ptr, String id) {
        StubEdit.of(ptr).deleteComposite(id);
    }

    /** In the edit's pixels. */
    @Implementation
    protected static long nHitTest(long ptr, float x, float y) {
        return nHitTest(ptr, x, y, -1);
    }

    @Implementation
    protected static long nHitTest(long ptr, float x, float y, int type) {
        StubTrack track = StubEdit.of(ptr).hitTest(x, y, type);
        return track == null ? 0 : track.handle;
    }

    // ---- preview, export, capture, resize, audio mix, render-thread actions (E18-E23)

    // A drawn frame is the background colour; the preview draws the frame at the current time. The export renders the
    // edit's frames (round(duration x fps)) into the Muxer, one 4-byte ARGB sample each, and reports progress after
    // each; a cancel signal is a flag. nMakeCurrent, nGetEglContext, nSetSurface and the surface/player-stopped
    // notices need no stand-in: there is no GL context, and nothing reads them back.

    @org.robolectric.annotation.RealObject
    private SXEditManager mRealManager;

    /** Clamped to the edit's duration. */
    @Implementation
    protected static void nSetCurrentTime(long ptr, double time) {
        StubEdit edit = StubEdit.of(ptr);
        edit.currentTime = Math.max(0, Math.min(time, edit.duration()));
    }

    /**
     * Draws the frame at the current time (at most the last one) and answers its index; stepping forward moves past
     * it.
     */
    @Implementation
    protected static long nRenderFrame(long ptr, boolean stepForward, boolean forceUpdate, long aPlayer,
                                       int syncType) {
        StubEdit edit = StubEdit.of(ptr);
        synchronized (edit) {
            long frame = Math.min((long) Math.floor(edit.currentTime * edit.fps + 1e-6),
                    Math.max(edit.frames() - 1, 0));
            StubTrackFx.drawTemplates(edit, frame / edit.fps);
            if (stepForward) {
                edit.currentTime = (frame + 1) / edit.fps;
            }
            return frame;
        }
    }

    /**
     * Sets the muxer's frame rate and draws every frame into it, blocking: true, or false at once for a muxer without
     * a file or once the cancel signal is set.
     */
    @Implementation
    protected boolean nStartRender(long ptr, String outputPath, android.view.Surface encoderSurface, long muxer,
                                   long cancelSignal, Object encoder) {
        StubEdit edit = StubEdit.of(ptr);
        ShadowMuxer.Record record = Handles.get(muxer, ShadowMuxer.Record.class);
        if (record == null) {
            return false;
        }
        synchronized (record) {
            record.fps = (int) Math.round(edit.fps);
        }
        java.util.concurrent.atomic.AtomicBoolean cancelled =
                Handles.get(cancelSignal, java.util.concurrent.atomic.AtomicBoolean.class);
        long frames = edit.frames();
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(4).putInt(0, edit.background);
        for (long i = 0; i < frames; i++) {
            if (cancelled != null && cancelled.get()) {
                return false;
            }
            StubTrackFx.drawTemplates(edit, i / edit.fps);
            ShadowMuxer.nWriteVideoFrame(muxer, frame, 4, true, Math.round(i * 1e6 / edit.fps));
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(mRealManager, "progressFromNative",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(float.class, (i + 1) / (float) frames));
        }
        return true;
    }

    @Implementation
    protected static long nCreateCancelSignal() {
        return Handles.put(new java.util.concurrent.atomic.AtomicBoolean());
    }

    @Implementation
    protected static void nCancelRender(long cancelSignal) {
        java.util.concurrent.atomic.AtomicBoolean cancelled =
                Handles.get(cancelSignal, java.util.concurrent.atomic.AtomicBoolean.class);
        if (cancelled != null) {
            cancelled.set(true);
        }
    }

    @Implementation
    protected static void nDeleteSignal(long cancelSignal) {
        Handles.remove(cancelSignal);
    }

    @Implementation
    protected static void nCaptureFrame(long ptr, android.graphics.Bitmap bitmap) {
        bitmap.eraseColor(StubEdit.of(ptr).background);
    }

    @Implementation
    protected static boolean nResetEditSize(long ptr, int width, int height, boolean force) {
        StubEdit edit = StubEdit.of(ptr);
        edit.width = width;
        edit.height = height;
        return true;
    }

    /** One audio mix per edit, the same handle each time; 0 for no edit. */
    @Implementation
    protected static long nAudioManager(long ptr) {
        StubEdit edit = StubEdit.of(ptr);
        return edit == null ? 0 : ((ShadowSXAudioManager.Mix) edit.extras.computeIfAbsent(
                ShadowSXAudioManager.Mix.KEY, key -> new ShadowSXAudioManager.Mix(edit))).handle;
    }
}
