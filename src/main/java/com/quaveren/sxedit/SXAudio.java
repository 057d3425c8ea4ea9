package com.quaveren.sxedit;

/**
 * Audio of a media track. Like SXAudioTrack it keeps no native pointer: the manager handle, the
 * owner type and the track id name it.
 */
public class SXAudio {
    private String mTrackID;
    private long mNativeManager;
    private SXTrack.SXTrackOwnerType mOwnType;

    SXAudio(String trackId, long nativeManager, SXTrack.SXTrackOwnerType ownType) {
        mTrackID = trackId;
        mNativeManager = nativeManager;
        mOwnType = ownType;
    }
}
