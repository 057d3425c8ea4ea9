package com.quaveren.sxedit;

/**
 * Adjustment track (track type 5).
 */
public class SXAdjustmentTrack extends SXRenderTrack {
    SXAdjustmentTrack(long nativeTrack, long nativeManager, SXTrackOwnerType type) {
        super(nativeTrack, nativeManager, type);
        mTrackType = SX_TRACK_TYPE_ADJUSTMENT;
    }
}
