/*
 * Wraps a native group of tracks, addressed by manager handle, owner value and the group ID read
 * at construction. Editing calls such as add, remove, clear, split and arrange, as well as
 * lookups, forward to static natives. Lookups that return a raw track pointer are turned into
 * SXTrack subclasses through SXTrack.createNewTrack, with the group's owner kind mapped to a track
 * owner kind. Every method falls back to false, null, 0, an empty list or nothing when the manager
 * handle is zero. Methods taking a track ID also reject any ID that TextUtils.isEmpty flags.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SXTrackGroup extends SXBaseImpl {

    /**
     * Group owner kind, separate from SXTrack.SXTrackOwnerType but using the same values 0 to 2;
     * its int value goes to every native call.
     */
    protected enum SXGroupOwnType {
        UnKnown(0),
        Editor(1),
        Composite(2);

        public final int value;

        SXGroupOwnType(int _value) {
            value = _value;
        }
    }

    /**
     * The group ID is read once from the native pointer, and the pointer itself is not kept.
     */
    SXTrackGroup(long group, long nativeManager, SXGroupOwnType type) {
        mNativeManager = nativeManager;
        mGroupId = nGroupID(group);
        mOwnType = type;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Requires a track that reports valid, which also requires its own manager handle to be
     * non-zero; only the track's ID and displayTime are passed on.
     */
    public boolean addTrack(SXTrack track, double displayTime) {
        if (mNativeManager != 0 && track != null && track.isValid()) {
            return nAddTrack(mNativeManager, mOwnType.value, mGroupId, track.getTrackId(), displayTime);
        } else {
            return false;
        }
    }

    public boolean removeTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            return nRemoveTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
        } else {
            return false;
        }
    }

    public void clearTracks() {
        if (mNativeManager != 0) {
            nClearTracks(mNativeManager, mOwnType.value, mGroupId);
        }
    }

    /**
     * A non-zero returned pointer is wrapped with the owner kind mapped from the group's: Editor
     * stays Editor, while Composite and UnKnown both become Composite.
     */
    public SXTrack splitTrack(String trackId, double splitTime) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long track = nSplitTrack(mNativeManager, mOwnType.value,
                    mGroupId, trackId, splitTime);
            if (track != 0) {
                SXTrack.SXTrackOwnerType trackOwnType = (mOwnType == SXTrackGroup.SXGroupOwnType.Editor) ?
                        SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite;
                return SXTrack.createNewTrack(track, mNativeManager, trackOwnType);
            }
        }
        return null;
    }

    /**
     * Uses the same owner mapping and wrapping as splitTrack; a zero pointer gives null.
     */
    public SXTrack findPreviousTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long track = nFindPreviousTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
            if (track != 0) {
                SXTrack.SXTrackOwnerType trackOwnType = (mOwnType == SXTrackGroup.SXGroupOwnType.Editor) ?
                        SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite;
                return SXTrack.createNewTrack(track, mNativeManager, trackOwnType);
            }
        }
        return null;
    }

    public SXTrack findNextTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long track = nFindNextTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
            if (track != 0) {
                SXTrack.SXTrackOwnerType trackOwnType = (mOwnType == SXTrackGroup.SXGroupOwnType.Editor) ?
                        SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite;
                return SXTrack.createNewTrack(track, mNativeManager, trackOwnType);
            }
        }
        return null;
    }

    /**
     * Same pattern as the neighbour lookups, but for the track with the given ID.
     */
    public SXTrack getTrack(String trackId) {
        if (mNativeManager != 0 && !TextUtils.isEmpty(trackId)) {
            long track = nTrack(mNativeManager, mOwnType.value, mGroupId, trackId);
            if (track != 0) {
                SXTrack.SXTrackOwnerType trackOwnType = (mOwnType == SXTrackGroup.SXGroupOwnType.Editor) ?
                        SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite;
                return SXTrack.createNewTrack(track, mNativeManager, trackOwnType);
            }
        }
        return null;
    }

    /**
     * Never returns null: a zero manager or a null native array gives an empty list, and otherwise
     * each pointer is wrapped with the mapped owner kind.
     */
    public List<SXTrack> getTracks() {
        List<SXTrack> tracks = new ArrayList<>();
        SXTrack.SXTrackOwnerType trackOwnType = (mOwnType == SXTrackGroup.SXGroupOwnType.Editor) ?
                SXTrack.SXTrackOwnerType.Editor : SXTrack.SXTrackOwnerType.Composite;

        if (mNativeManager != 0) {
            long[] nativeTracks = nTracks(mNativeManager, mOwnType.value, mGroupId);
            if (nativeTracks != null) {
                for (long nativeTrack : nativeTracks) {
                    tracks.add(SXTrack.createNewTrack(nativeTrack, mNativeManager, trackOwnType));
                }
            }
        }
        return tracks;
    }

    /**
     * The excludeAudio flag is passed through to the native duration; returns 0 when there is no
     * manager.
     */
    public double getDuration(boolean excludeAudio) {
        if (mNativeManager != 0) {
            return nDuration(mNativeManager, mOwnType.value, mGroupId, excludeAudio);
        } else {
            return 0;
        }
    }

    /**
     * The processTransition flag is passed through to the native arrange step; does nothing when
     * there is no manager.
     */
    public void arrangeTracks(boolean processTransition) {
        if (mNativeManager != 0) {
            nArrangeTracks(mNativeManager, mOwnType.value, mGroupId, processTransition);
        }
    }

    /**
     * Looked up from manager, owner value and group ID on every call rather than stored.
     */
    @Override
    long getNativeHandle() {
        return nGetNativeGroup(mNativeManager, mOwnType.value, mGroupId);
    }

    /********************************************************************************************
     * native methods
     ********************************************************************************************/
    native static String nGroupID(long group);

    native static boolean nAddTrack(long nativeManager, int ownType, String groupId, String trackId, double displayTime);

    native static boolean nRemoveTrack(long nativeManager, int ownType, String groupId, String trackId);

    native static void nClearTracks(long nativeManager, int ownType, String groupId);

    native static long nFindNextTrack(long nativeManager, int ownType, String groupId, String trackId);

    native static long nFindPreviousTrack(long nativeManager, int ownType, String groupId, String trackId);

    native static long nSplitTrack(long nativeManager, int ownType, String groupId, String trackId, double splitTime);

    native static long nTrack(long nativeManager, int ownType, String groupId, String trackId);

    native static long[] nTracks(long nativeManager, int ownType, String groupId);

    native static double nDuration(long nativeManager, int ownType, String groupId, boolean excludeAudio);

    native static void nArrangeTracks(long nativeManager, int ownType, String groupId, boolean processTransition);

    native static long nGetNativeGroup(long nativeManager, int ownType, String groupId);

    /**
     * Package-visible manager handle, unlike the private owner kind and group ID.
     */
    long mNativeManager;
    private SXGroupOwnType mOwnType;
    private String mGroupId;

}
