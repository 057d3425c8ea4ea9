/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXComposite, on StubComposite records,
 * found by id in the edit behind the handle. Its tracks are made as the edit's are (ShadowSXEditManager), owned by
 * the composite; its hit test takes UV coordinates (0..1) of the composite's size.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.types.SXResourceType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXComposite.class)
public class ShadowSXComposite {

    static StubComposite composite(long manager, String compositeId) {
        StubEdit edit = StubEdit.of(manager);
        return edit == null ? null : edit.composite(compositeId);
    }

    @Implementation
    protected static long nComposite(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.handle;
    }

    @Implementation
    protected static String nCompositeId(long nEditComposite) {
        StubComposite composite = Handles.get(nEditComposite, StubComposite.class);
        return composite == null ? null : composite.id;
    }

    @Implementation
    protected static int[] nCompositeSize(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? null : new int[]{composite.width, composite.height};
    }

    @Implementation
    protected static double nFps(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.fps();
    }

    @Implementation
    protected static double nDuration(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.duration();
    }

    @Implementation
    protected static void nSetDuration(long nEditManager, String compositeId, double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        if (composite != null) {
            composite.explicitDuration = duration;
        }
    }

    @Implementation
    protected static long nFrames(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.frames();
    }

    @Implementation
    protected static double nContentMaxTime(long nEditManager, String compositeId, boolean excludeAudio) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.contentEnd(excludeAudio);
    }

    @Implementation
    protected static long nGroup(long nEditManager, String compositeId, String groupId) {
        StubComposite composite = composite(nEditManager, compositeId);
        StubGroup group = composite == null ? null : composite.group(groupId);
        return group == null ? 0 : group.handle;
    }

    @Implementation
    protected static long nAddNewGroup(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.addGroup(-1).handle;
    }

    @Implementation
    protected static long nAddGroupAt(long nEditManager, String compositeId, int index) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : composite.addGroup(Math.max(0, index)).handle;
    }

    @Implementation
    protected static void nDeleteGroup(long nEditManager, String compositeId, String groupId) {
        StubComposite composite = composite(nEditManager, compositeId);
        if (composite != null) {
            composite.deleteGroup(groupId);
        }
    }

    @Implementation
    protected static void nMoveGroupTo(long nEditManager, String compositeId, String groupId, int index) {
        StubComposite composite = composite(nEditManager, compositeId);
        if (composite != null) {
            composite.moveGroup(groupId, index);
        }
    }

    @Implementation
    protected static long[] nGroups(long nEditManager, String compositeId) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? new long[0] : composite.groupHandles();
    }

    @Implementation
    protected static long nCreateMediaTrack(long nEditManager, String compositeId, String path) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : ShadowSXEditManager.createMediaTrack(composite, path);
    }

    @Implementation
    protected static long nCreateStickerTrack(long nEditManager, String compositeId, String path, double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : ShadowSXEditManager.createTrack(composite, SXTrack.SX_TRACK_TYPE_STICKER,
                StubResource.fromFile(path, SXResourceType.Sticker.value, true), duration);
    }

    @Implementation
    protected static long nCreateStickerTrack1(long nEditManager, String compositeId, long nResource,
                                               double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        StubResource source = composite == null ? null : ShadowSXEditManager.heldResource(nResource);
        return source == null ? 0
                : ShadowSXEditManager.createTrack(composite, SXTrack.SX_TRACK_TYPE_STICKER, source, duration);
    }

    @Implementation
    protected static long nCreateTextTrack(long nEditManager, String compositeId, double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0
                : ShadowSXEditManager.createTrack(composite, SXTrack.SX_TRACK_TYPE_TEXT, null, duration);
    }

    @Implementation
    protected static long nCreateAudioTrack(long nEditManager, String compositeId, String path, double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0 : ShadowSXEditManager.createTrack(composite, SXTrack.SX_TRACK_TYPE_AUDIO,
                StubResource.fromFile(path, SXResourceType.Media.value, true), duration);
    }

    @Implementation
    protected static long nCreateAdjustmentTrack(long nEditManager, String compositeId, double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0
                : ShadowSXEditManager.adjustmentTrack(composite, composite.width, composite.height, duration);
    }

    @Implementation
    protected static long nCreateAdjustmentTrack1(long nEditManager, String compositeId, int targetWidth,
                                                  int targetHeight, double duration) {
        StubComposite composite = composite(nEditManager, compositeId);
        return composite == null ? 0
                : ShadowSXEditManager.adjustmentTrack(composite, targetWidth, targetHeight, duration);
    }

    @Implementation
    protected static void nDeleteTrack(long nEditManager, String compositeId, String trackId) {
        StubEdit edit = StubEdit.of(nEditManager);
        if (edit != null) {
            edit.deleteTrack(trackId);
        }
    }

    @Implementation
    protected static long nTrack(long nEditManager, String compositeId, String trackId) {
        StubTrack track = StubTrack.find(nEditManager, trackId);
        return track == null ? 0 : track.handle;
    }

    @Implementation
    protected static long nCloneTrack(long nEditManager, String compositeId, String trackId) {
        StubTrack track = StubTrack.find(nEditManager, trackId);
        return track == null ? 0 : track.copy().handle;
    }

    @Implementation
    protected static long nHitTest(long nEditManager, String compositeId, float u, float v) {
        return nHitTest(nEditManager, compositeId, u, v, -1);
    }

    @Implementation
    protected static long nHitTest(long nEditManager, String compositeId, float u, float v, int trackType) {
        StubComposite composite = composite(nEditManager, compositeId);
        StubTrack track = composite == null ? null
                : composite.hitTest(u * composite.width, v * composite.height, trackType);
        return track == null ? 0 : track.handle;
    }
}
