package com.quaveren.sxedit.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨道分组
 */
public class TrackGroup {
    private String mGroupId;
    long mNativeManager;

    /**
     * Only the group id is kept. The native group handle is not stored, and later calls go through
     * the manager by id.
     */
    TrackGroup(long nativeGroup, long nativeManager) {
        this.mNativeManager = nativeManager;
        mGroupId = TrackGroupJni.nGroupID(nativeGroup);
    }

    public boolean isMainTrackGroup() {
        // Always false for this class.
        return false;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     * 对group添加一条track
     *
     * @param track     轨道
     * @param startTime 开始时间
     * @return false if fail
     */
    public boolean addTrack(Track track, double startTime) {
        // The track must still be valid on the native side. A null or invalid track is rejected
        // without a native call.
        if (mNativeManager > 0 && track != null && track.isValid()) {
            return TrackGroupJni.nAddTrack(mNativeManager, mGroupId, track.getTrackId(), startTime);
        }
        return false;
    }

    /**
     * 对group移除一条track
     *
     * @param trackID 轨道ID
     * @return false if fail
     */
    public boolean removeTrack(String trackID) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            return TrackGroupJni.nRemoveTrack(mNativeManager, mGroupId, trackID);
        }
        return false;
    }

    /**
     * 清空分组下所有轨道
     */
    public void clearTracks() {
        if (mNativeManager > 0) {
            TrackGroupJni.nClearTracks(mNativeManager, mGroupId);
        }
    }

    /**
     * 设置group下一条track的inPoint
     *
     * @param trackID 轨道ID
     * @param inPoint in point
     * @return false if fail
     */
    public boolean setTrackInPoint(String trackID, double inPoint) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            return TrackGroupJni.nSetTrackInPoint(mNativeManager, mGroupId, trackID, inPoint);
        }
        return false;
    }

    /**
     * 设置group下一条track的duration
     *
     * @param trackID  轨道ID
     * @param duration 表示时长
     * @return false if fail
     */
    public boolean setTrackDuration(String trackID, double duration) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            return TrackGroupJni.nSetTrackDuration(mNativeManager, mGroupId, trackID, duration);
        }
        return false;
    }

    /**
     * 移动group下一条track
     *
     * @param trackID 轨道ID
     * @param time    时间
     * @return false if fail
     */
    public boolean offsetTrack(String trackID, double time) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            return TrackGroupJni.nOffsetTrack(mNativeManager, mGroupId, trackID, time);
        }
        return false;
    }

    /**
     * 查找group下一条track的下一条track
     *
     * @param trackID 轨道ID
     * @return the next track, null if not found
     */
    public Track findNextTrack(String trackID) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            // Each lookup builds a new Track wrapper, so compare results with equals, not ==. Null
            // also comes back for a type that createNewTrack does not know.
            long nTrack = TrackGroupJni.nFindNextTrack(mNativeManager, mGroupId, trackID);
            if (nTrack > 0) {
                return Track.createNewTrack(nTrack);
            }
        }
        return null;
    }

    /**
     * 对分组下一条track进行拆分
     *
     * @param trackID 轨道ID
     * @param splitTime    拆分在轨道上的点
     * @return 拆分出的后面的新轨道
     */
    public Track splitTrack(String trackID, double splitTime) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            // Returns the later part as a new track. Returns null when the preconditions fail or
            // the native split returns no handle.
            long nTrack = TrackGroupJni.nSplitTrack(mNativeManager, mGroupId, trackID, splitTime);
            if (nTrack > 0) {
                return Track.createNewTrack(nTrack);
            }
        }
        return null;
    }

    /**
     * 设置变速
     *
     * @param trackID 轨道ID
     * @param speed    变速值
     */
    public double setMediaTrackSpeed(String trackID, double speed) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            return TrackGroupJni.nSetMediaTrackSpeed(mNativeManager, mGroupId, trackID,speed);
        }
        // 0 is also returned when the manager is missing or the id is empty.
        return 0;
    }

    /**
     * 获取变速值
     * @param trackID 轨道ID
     * @return 变速值
     */
    public double mediaTrackSpeed(String trackID) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            return TrackGroupJni.nMediaTrackSpeed(mNativeManager, mGroupId, trackID);
        }
        return 0;
    }

    /**
     * 查找group下一条track的上一条track
     *
     * @param trackID 轨道ID
     * @return the last track, null if not found
     */
    public Track findLastTrack(String trackID) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            long nTrack = TrackGroupJni.nFindLastTrack(mNativeManager, mGroupId, trackID);
            if (nTrack > 0) {
                return Track.createNewTrack(nTrack);
            }
        }
        return null;
    }

    /**
     * 获取group下指定ID的track
     *
     * @param trackID 轨道ID
     * @return the track, null if not found
     */
    public Track track(String trackID) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackID)) {
            long nTrack = TrackGroupJni.nTrack(mNativeManager, mGroupId, trackID);
            if (nTrack > 0) {
                return Track.createNewTrack(nTrack);
            }
        }
        return null;
    }

    /**
     * 获取分组下所有的track
     *
     * @return track list, not null
     */
    public List<Track> tracks() {
        // Never null; empty when the manager is gone or the native side returns no array.
        List<Track> tracks = new ArrayList<Track>();
        if (mNativeManager > 0) {
            long[] gtracks = TrackGroupJni.nTracks(mNativeManager, mGroupId);
            if (gtracks != null) {
                for (long gtrack : gtracks) {
                    // An entry is null when createNewTrack does not recognise the type code.
                    tracks.add(Track.createNewTrack(gtrack));
                }
            }
        }
        return tracks;
    }

    /**
     * 获取分组的长度
     * @return 分组长度
     */
    public double duration() {
        if (mNativeManager > 0) {
            return TrackGroupJni.nDuration(mNativeManager, mGroupId);
        }
        return 0;
    }
}
