package com.quaveren.sxedit;

/**
 * Sticker track (track type 1).
 */
public class SXStickerTrack extends SXRenderTrack {
    SXStickerTrack(long nativeTrack, long nativeManager, SXTrackOwnerType type) {
        super(nativeTrack, nativeManager, type);
        mTrackType = SX_TRACK_TYPE_STICKER;
    }
}
