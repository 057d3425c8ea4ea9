/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXTrackGroup, on StubGroup records. The
 * group is found by id among the groups of the edit or composite behind the handle (G6: a composite's groups are
 * called with the composite's handle).
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXTrackGroup.class)
public class ShadowSXTrackGroup {

    static StubGroup group(long manager, String groupId) {
        StubTimeline owner = Handles.get(manager, StubTimeline.class);
        return owner == null ? null : owner.group(groupId);
    }

    private static long handle(StubTrack track) {
        return track == null ? 0 : track.handle;
    }

    @Implementation
    protected static String nGroupID(long group) {
        StubGroup g = StubGroup.of(group);
        return g == null ? null : g.id;
    }

    /** True when group and track exist; the track moves into the group at the display time. */
    @Implementation
    protected static boolean nAddTrack(long nativeManager, int ownType, String groupId, String trackId,
                                       double displayTime) {
        StubGroup group = group(nativeManager, groupId);
        StubTrack track = StubTrack.find(nativeManager, trackId);
        if (group == null || track == null) {
            return false;
        }
        group.add(track, displayTime);
        return true;
    }

    @Implementation
    protected static boolean nRemoveTrack(long nativeManager, int ownType, String groupId, String trackId) {
        StubGroup group = group(nativeManager, groupId);
        return group != null && group.remove(group.track(trackId));
    }

    @Implementation
    protected static void nClearTracks(long nativeManager, int ownType, String groupId) {
        StubGroup group = group(nativeManager, groupId);
        if (group != null) {
            group.clear();
        }
    }

    @Implementation
    protected static long nFindNextTrack(long nativeManager, int ownType, String groupId, String trackId) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? 0 : handle(group.neighbour(trackId, 1));
    }

    @Implementation
    protected static long nFindPreviousTrack(long nativeManager, int ownType, String groupId, String trackId) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? 0 : handle(group.neighbour(trackId, -1));
    }

    @Implementation
    protected static long nSplitTrack(long nativeManager, int ownType, String groupId, String trackId,
                                      double splitTime) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? 0 : handle(group.split(trackId, splitTime));
    }

    @Implementation
    protected static long nTrack(long nativeManager, int ownType, String groupId, String trackId) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? 0 : handle(group.track(trackId));
    }

    @Implementation
    protected static long[] nTracks(long nativeManager, int ownType, String groupId) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? new long[0] : group.trackHandles();
    }

    @Implementation
    protected static double nDuration(long nativeManager, int ownType, String groupId, boolean excludeAudio) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? 0 : group.duration(excludeAudio);
    }

    @Implementation
    protected static void nArrangeTracks(long nativeManager, int ownType, String groupId, boolean processTransition) {
        StubGroup group = group(nativeManager, groupId);
        if (group != null) {
            group.arrange(processTransition);
        }
    }

    @Implementation
    protected static long nGetNativeGroup(long nativeManager, int ownType, String groupId) {
        StubGroup group = group(nativeManager, groupId);
        return group == null ? 0 : group.handle;
    }
}
