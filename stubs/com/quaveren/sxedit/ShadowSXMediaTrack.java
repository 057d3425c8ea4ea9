/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXMediaTrack, on the StubTrack record
 * (found as ShadowSXTrack finds it). Speed sets the duration (source / speed); a mask or speed curve is the
 * engine's own copy of the caller's shape, whose handle stays the same while unchanged; replacing the media takes
 * size and duration from the new resource. Crop data and nMediaAudio have no stand-in: nothing reads them back.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXMediaTrack.class)
public class ShadowSXMediaTrack {

    private static StubTrack t(long manager, String trackID) {
        return ShadowSXTrack.track(manager, trackID);
    }

    @Implementation
    protected static void nSetBlendMode(long manager, int ownType, String trackID, int blendMode) {
        t(manager, trackID).blendMode = blendMode;
    }

    @Implementation
    protected static int nBlendMode(long manager, int ownType, String trackID) {
        return t(manager, trackID).blendMode;
    }

    @Implementation
    protected static void nSetSpeed(long manager, int ownType, String trackID, double speed) {
        t(manager, trackID).setSpeed(speed);
    }

    @Implementation
    protected static double nSpeed(long manager, int ownType, String trackID) {
        return t(manager, trackID).speed;
    }

    /** Handle 0 removes the mask. */
    @Implementation
    protected static void nSetMaskShape(long manager, int ownType, String trackID, long nativeShape) {
        StubShape shape = StubShape.of(nativeShape);
        t(manager, trackID).mask = shape == null ? null : shape.held();
    }

    @Implementation
    protected static long nMaskShape(long manager, int ownType, String trackID) {
        StubShape mask = t(manager, trackID).mask;
        return mask == null ? 0 : mask.handle;
    }

    @Implementation
    protected static void nSetInverseMaskShape(long manager, int ownType, String trackID, boolean inverse) {
        t(manager, trackID).inverseMask = inverse;
    }

    @Implementation
    protected static boolean nIsInverseMaskShape(long manager, int ownType, String trackID) {
        return t(manager, trackID).inverseMask;
    }

    @Implementation
    protected static void nRemoveMaskShape(long manager, int ownType, String trackID) {
        t(manager, trackID).mask = null;
    }

    @Implementation
    protected static void nSetMaskTransform(long manager, int ownType, String trackID, float[] mat) {
        t(manager, trackID).maskTransform = mat.clone();
    }

    @Implementation
    protected static float[] nMaskTransform(long manager, int ownType, String trackID) {
        return t(manager, trackID).maskTransform.clone();
    }

    /** The track's source; 0 for none. */
    @Implementation
    protected static long nResource(long manager, int ownType, String trackID) {
        StubResource resource = t(manager, trackID).resource;
        return resource == null ? 0 : resource.handle;
    }

    @Implementation
    protected static boolean nIsStaticImage(long manager, int ownType, String trackID) {
        return t(manager, trackID).staticImage;
    }

    @Implementation
    protected static void nSetFreezeTime(long manager, int ownType, String trackID, double time) {
        t(manager, trackID).freezeTime = time;
    }

    /** Back to not frozen (-1). */
    @Implementation
    protected static void nCancelFreeze(long manager, int ownType, String trackID) {
        t(manager, trackID).freezeTime = -1;
    }

    @Implementation
    protected static double nFreezeTime(long manager, int ownType, String trackID) {
        return t(manager, trackID).freezeTime;
    }

    @Implementation
    protected static void nSetSpeedByCurve(long manager, int ownType, String trackID, long curve,
                                           double midPointRatio) {
        StubTrack track = t(manager, trackID);
        StubShape shape = StubShape.of(curve);
        track.speedCurve = shape == null ? null : shape.held();
        track.speedCurveRatio = shape == null ? 0 : midPointRatio;
    }

    @Implementation
    protected static boolean nHasSpeedCurve(long manager, int ownType, String trackID) {
        return t(manager, trackID).speedCurve != null;
    }

    @Implementation
    protected static double nGetSpeedCurveRatio(long manager, int ownType, String trackID) {
        return t(manager, trackID).speedCurveRatio;
    }

    /** True when the resource is valid; the track then shows it, with its size and duration. */
    @Implementation
    protected static boolean nReplaceMediaResource(long manager, int ownType, String trackID, long nativeResource) {
        StubTrack track = StubTrack.find(manager, trackID);
        StubResource resource = StubResource.of(nativeResource);
        if (track == null || resource == null || !resource.isValid()) {
            return false;
        }
        track.setSource(resource.held());
        return true;
    }
}
