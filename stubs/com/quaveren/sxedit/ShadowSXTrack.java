/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXTrack. It keeps plain state per object
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXTrack.class)
public class ShadowSXTrack {

    // ---- timing, state, placement (E5-E7)

    /**
     * The track of a call (G6: the handle may be the composite's, the owner type is not used); for a deleted or
     * unknown one a record of no track, so getters read defaults and setters change nothing.
     */
    static StubTrack track(long manager, String trackID) {
        StubTrack track = StubTrack.find(manager, trackID);
        return track != null ? track : StubTrack.none();
    }

    @Implementation
    protected static long nGetNativeTrack(long manager, int ownerType, String trackID) {
        StubTrack track = track(manager, trackID);
        return track == null ? 0 : track.handle;
    }

    @Implementation
    protected static String nTrackId(long obj) {
        StubTrack track = StubTrack.of(obj);
        return track == null ? null : track.id;
    }

    /** The type code, or -1 for no track. */
    @Implementation
    protected static int nType(long obj) {
        StubTrack track = StubTrack.of(obj);
        return track == null ? -1 : track.type;
    }

    @Implementation
    protected static boolean nIsValid(long manager, int ownerType, String trackID) {
        return StubTrack.find(manager, trackID) != null;
    }

    @Implementation
    protected static boolean nEnabled(long manager, int ownerType, String trackID) {
        return track(manager, trackID).enabled;
    }

    @Implementation
    protected static void nSetEnabled(long manager, int ownerType, String trackID, boolean enable) {
        track(manager, trackID).enabled = enable;
    }

    @Implementation
    protected static void nSetLoop(long manager, int ownerType, String trackID, boolean loop) {
        track(manager, trackID).loop = loop;
    }

    @Implementation
    protected static boolean nLoop(long manager, int ownerType, String trackID) {
        return track(manager, trackID).loop;
    }

    /** Null when the track is in no group. */
    @Implementation
    protected static String nGroupId(long manager, int ownerType, String trackID) {
        StubGroup group = track(manager, trackID).group;
        return group == null ? null : group.id;
    }

    @Implementation
    protected static void nMoveToTime(long manager, int ownerType, String trackID, double displayTime) {
        track(manager, trackID).moveTo(displayTime);
    }

    @Implementation
    protected static void nSetStartTime(long manager, int ownerType, String trackID, double startTime) {
        track(manager, trackID).startTime = startTime;
    }

    @Implementation
    protected static void nSetOffsetTime(long manager, int ownerType, String trackID, double time) {
        track(manager, trackID).offsetTime = time;
    }

    @Implementation
    protected static void nSetDuration(long manager, int ownerType, String trackID, double duration) {
        track(manager, trackID).duration = duration;
    }

    @Implementation
    protected static double nStartTime(long manager, int ownerType, String trackID) {
        return track(manager, trackID).startTime;
    }

    @Implementation
    protected static double nDuration(long manager, int ownerType, String trackID) {
        return track(manager, trackID).duration;
    }

    @Implementation
    protected static double nOffsetTime(long manager, int ownerType, String trackID) {
        return track(manager, trackID).offsetTime;
    }

    @Implementation
    protected static double nDisplayTime(long manager, int ownerType, String trackID) {
        return track(manager, trackID).displayTime;
    }

    @Implementation
    protected static boolean nVisibleAtTime(long manager, int ownerType, String trackID, double time) {
        return track(manager, trackID).visibleAt(time);
    }

    @Implementation
    protected static float[] nTransform(long manager, int ownerType, String trackID) {
        return track(manager, trackID).transform();
    }

    @Implementation
    protected static void nSetTransform(long manager, int ownerType, String trackID, float[] transform) {
        track(manager, trackID).setTransform(transform);
    }

    @Implementation
    protected static float[] nPosition(long manager, int ownerType, String trackID) {
        return track(manager, trackID).position.clone();
    }

    @Implementation
    protected static void nSetPosition(long manager, int ownerType, String trackID, float[] position) {
        track(manager, trackID).position = new float[]{position[0], position[1]};
    }

    @Implementation
    protected static void nSetScale(long manager, int ownerType, String trackID, float scaleX, float scaleY) {
        track(manager, trackID).scale = new float[]{scaleX, scaleY};
    }

    @Implementation
    protected static float[] nScale(long manager, int ownerType, String trackID) {
        return track(manager, trackID).scale.clone();
    }

    @Implementation
    protected static void nSetRotation(long manager, int ownerType, String trackID, float rotation) {
        track(manager, trackID).rotation = rotation;
    }

    @Implementation
    protected static float nRotation(long manager, int ownerType, String trackID) {
        return track(manager, trackID).rotation;
    }

    @Implementation
    protected static void nSetOpacity(long manager, int ownerType, String trackID, float opacity) {
        track(manager, trackID).opacity = opacity;
    }

    @Implementation
    protected static float nOpacity(long manager, int ownerType, String trackID) {
        return track(manager, trackID).opacity;
    }

    @Implementation
    protected static void nSetVerticalFlip(long manager, int ownerType, String trackID, boolean verticalFlip) {
        track(manager, trackID).flipV = verticalFlip;
    }

    @Implementation
    protected static boolean nVerticalFlip(long manager, int ownerType, String trackID) {
        return track(manager, trackID).flipV;
    }

    @Implementation
    protected static void nSetHorizontalFlip(long manager, int ownerType, String trackID, boolean horizontalFlip) {
        track(manager, trackID).flipH = horizontalFlip;
    }

    @Implementation
    protected static boolean nHorizontalFlip(long manager, int ownerType, String trackID) {
        return track(manager, trackID).flipH;
    }

    /** fit true: cover the timeline; false: fit inside it, flags pixels off each side. */
    @Implementation
    protected static void nFitToComposite(long manager, int ownerType, String trackID, boolean fit, int flags) {
        track(manager, trackID).fit(fit, flags);
    }

    @Implementation
    protected static int[] nTrackSize(long manager, int ownerType, String trackID) {
        return track(manager, trackID).size();
    }

    // ---- effects and text (E9, E12)
}
