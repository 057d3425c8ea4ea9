package com.quaveren.sxedit.internal;

/** @noinspection JavaJniMissingFunction*/
public class TrackGroupJni {

    /**
     * Every method here takes a native group handle first; track-level calls then name the track
     * by a track reference plus a track ID.
     */
    static native String nGroupID(long nativeGroup);
    static native  boolean nAddTrack(long nativeGroup, String trackRef, String mediaSourcePath, double startTime);
    static native  boolean nRemoveTrack(long nativeGroup, String trackRef, String trackID);
    static native  void nClearTracks(long nativeGroup, String trackRef);
    static native  boolean nSetTrackInPoint(long nativeGroup, String trackRef, String trackID, double inPoint);
    static native  boolean nSetTrackDuration(long nativeGroup, String trackRef, String trackID, double outPoint);
    static native  boolean nOffsetTrack(long nativeGroup, String trackRef, String trackID, double startTime);
    /**
     * The long results are native track handles. Wrapping them with SXTrack.newTrack gives null
     * for any value of 0 or below.
     */
    static native long nFindNextTrack(long nativeGroup, String trackRef, String trackID);
    static native long nSplitTrack(long nativeGroup, String trackRef, String trackID, double time);
    static native double nSetMediaTrackSpeed(long nativeGroup, String trackRef, String trackID, double speed);
    static native double nMediaTrackSpeed(long nativeGroup, String trackRef, String trackID);
    static native long nFindLastTrack(long nativeGroup, String trackRef, String currentTrackID);
    static native long nTrack(long nativeGroup, String trackRef, String trackID);
    static native long[] nTracks(long nativeGroup, String trackRef);
    static native double nDuration(long nativeGroup, String trackRef);
    static native String nMainTrackId(long nativeGroup);
    /**
     * The transition calls do not all use the same key. Adding and setting take a track reference,
     * while querying and removing take only a track ID.
     */
    static native double nAddTransition(long nativeGroup, String trackRef, String trackID, double duration);
    static native double nSetTransitionDuration(long nativeGroup, String trackRef, double duration);
    static native double nGetTransitionDuration(long nativeGroup,  String trackID);
    static native double nGetTransitionMaxDuration(long nativeGroup, String trackRef);
    static native void nRemoveTransition(long nativeGroup, String trackID);
    static native boolean nHasTransition(long nativeGroup, String trackID);
    static native String nGetTransitionResourcePath(long nativeGroup, String trackID);

    /**
     * The ByCopy variants take an existing native effect handle rather than a resource path. They
     * return the handle of the newly added effect.
     */
    static native long nAddVideoEffect(long nativeGroup, String effectPath);
    static native long nAddVideoEffectByCopy(long nativeGroup, long nativeEffect);
    static native boolean nRemoveVideoEffect(long nativeGroup, String videoEffectID);

    static native long nAddColorAdjust(long nativeGroup);
    static native long nAddColorAdjustByCopy(long nativeGroup, long nativeEffect);
    static native void nRemoveColorAdjust(long nativeGroup, String colorAdjustID);

    static native long nAddFilter(long nativeGroup, String ffectPah);
    static native long nAddFilterByCopy(long nativeGroup, long nativeEffect);
    static native boolean nRemoveFilter(long nativeGroup, String filterID);
    /**
     * The arrays hold native effect handles, one per effect attached to the group.
     */
    static native long[] nGetFilters(long mNativeGroup);
    static native long[] nGetColorAdjusts(long mNativeGroup);
    static native long[] nGetVideoEffects(long mNativeGroup);
}
