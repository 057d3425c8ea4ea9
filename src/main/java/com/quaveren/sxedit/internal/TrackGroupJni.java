/*
 * Declares the static JNI entry points for editing at group and manager level. Group calls add,
 * remove, trim, offset, split and re-time tracks inside a group named by a string id. Transition
 * calls are keyed by the source track. The remaining calls attach filters, color adjustments and
 * video effects with no track or group id. The class holds no state, so every result comes from
 * the native side as a boolean, double, long handle or handle array.
 */
package com.quaveren.sxedit.internal;

/** @noinspection JavaJniMissingFunction*/
public class TrackGroupJni {

    /**
     * Every method here except nGroupID takes the native manager handle first; track-level calls
     * then name the group by its id plus a track ID.
     */
    static native String nGroupID(long nativeGroup);
    /**
     * startTime places the new track on the group's timeline, and the boolean result is the native
     * side's answer.
     */
    static native  boolean nAddTrack(long nativeManager, String groupId, String trackId, double startTime);
    static native  boolean nRemoveTrack(long nativeManager, String groupId, String trackID);
    static native  void nClearTracks(long nativeManager, String groupId);
    static native  boolean nSetTrackInPoint(long nativeManager, String groupId, String trackID, double inPoint);
    static native  boolean nSetTrackDuration(long nativeManager, String groupId, String trackID, double duration);
    static native  boolean nOffsetTrack(long nativeManager, String groupId, String trackID, double startTime);
    /**
     * Returns a long rather than a track object, and SXTrack.newTrack turns a value of zero or
     * below into null, so callers must handle a missing next track.
     */
    static native long nFindNextTrack(long nativeManager, String groupId, String trackID);
    /**
     * Splits the named track at time and hands back the native result as a long handle.
     */
    static native long nSplitTrack(long nativeManager, String groupId, String trackID, double time);
    /**
     * Unlike the boolean setters above, this returns a double, so callers can read back the speed
     * the native layer reports.
     */
    static native double nSetMediaTrackSpeed(long nativeManager, String groupId, String trackID, double speed);
    static native double nMediaTrackSpeed(long nativeManager, String groupId, String trackID);
    static native long nFindLastTrack(long nativeManager, String groupId, String currentTrackID);
    static native long nTrack(long nativeManager, String groupId, String trackID);
    /**
     * Returns one long handle per track in the group, not track ids.
     */
    static native long[] nTracks(long nativeManager, String groupId);
    static native double nDuration(long nativeManager, String groupId);
    /**
     * Takes only the manager handle: the one track-level query here that is not scoped to a group.
     */
    static native String nMainTrackId(long nativeManager);
    /**
     * The transition calls are keyed by the source track ID.
     */
    static native double nAddTransition(long nativeManager, String resourcePath, String srcTrackId, double duration);
    static native double nSetTransitionDuration(long nativeManager, String srcTrackId, double duration);
    static native double nGetTransitionDuration(long nativeManager,  String srcTrackId);
    static native double nGetTransitionMaxDuration(long nativeManager, String srcTrackId);
    static native void nRemoveTransition(long nativeManager, String srcTrackId);
    static native boolean nHasTransition(long nativeManager, String srcTrackId);
    static native String nGetTransitionResourcePath(long nativeManager, String srcTrackId);

    /**
     * Effect calls work at manager scope with no track or group id. The by-copy variants take the
     * handle of an existing effect, and removal is by the effect's string id.
     */
    static native long nAddVideoEffect(long nativeManager, String effectPath);
    static native long nAddVideoEffectByCopy(long nativeManager, long nativeEffect);
    static native boolean nRemoveVideoEffect(long nativeManager, String videoEffectID);

    static native long nAddColorAdjust(long nativeManager);
    static native long nAddColorAdjustByCopy(long nativeManager, long nativeEffect);
    static native void nRemoveColorAdjust(long nativeManager, String colorAdjustID);

    static native long nAddFilter(long nativeManager, String filterPath);
    static native long nAddFilterByCopy(long nativeManager, long nativeEffect);
    static native boolean nRemoveFilter(long nativeManager, String filterID);
    /**
     * Each getter returns the manager-level effects as an array of native handles.
     */
    static native long[] nGetFilters(long nativeManager);
    static native long[] nGetColorAdjusts(long nativeManager);
    static native long[] nGetVideoEffects(long nativeManager);
}
