/*
 * Media track on top of SXRenderTrack, where every call forwards the inherited manager handle,
 * owner type value and track id to a static native. The track is therefore addressed by ids, not
 * by a pointer held here. Some methods first check that mNativeManager is not 0 and return 0 or
 * null, or do nothing. Others call the native side directly. The mask shape is wrapped in a cached
 * SXShape, and the blend mode is mapped back from its int value, with NORMAL as the fallback.
 */
package com.quaveren.sxedit;

import android.graphics.drawable.shapes.Shape;

import com.quaveren.sxedit.types.SXBlendMode;

public class SXMediaTrack extends SXRenderTrack {
    /**
     * Cached wrapper for the mask shape, reused while the native shape handle stays the same.
     */
    private SXShape mShape;

    public SXMediaTrack(long track, long manager, SXTrack.SXTrackOwnerType ownerType) {
        super(track, manager, ownerType);
    }

    public void setSpeed(double speed) {
        if (mNativeManager != 0) {
            nSetSpeed(mNativeManager, mOwnType.value, mTrackID, speed);
        }
    }

    public double getSpeed() {
        if (mNativeManager != 0) {
            return nSpeed(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    public void setBlendMode(SXBlendMode mode) {
        if (mNativeManager != 0) {
            nSetBlendMode(mNativeManager, mOwnType.value, mTrackID, mode.value);
        }
    }

    /**
     * Matches on each constant's value field, not its ordinal, and has no manager check; an
     * unmatched int returns NORMAL.
     */
    public SXBlendMode getBlendMode() {
        int mode = nBlendMode(mNativeManager, mOwnType.value, mTrackID);

        for (SXBlendMode m : SXBlendMode.values()) {
            if (m.value == mode) {
                return m;
            }
        }

        return SXBlendMode.NORMAL;
    }

    public boolean isStaticImage() {
        return nIsStaticImage(mNativeManager, mOwnType.value, mTrackID);
    }

    // 设置裁剪数据
    public void setCropData(int srcCanvasWidth, int srcCanvasHeight, float[] matrix) {
        // The matrix array goes to the native side as-is; the canvas size gives the dimensions it
        // applies to.
        nSetCropData(mNativeManager, mOwnType.value, mTrackID, srcCanvasWidth, srcCanvasHeight, matrix);
    }

    public void setFreezeTime(double time) {
        nSetFreezeTime(mNativeManager, mOwnType.value, mTrackID, time);
    }

    public double getFreezeTime() {
        return nFreezeTime(mNativeManager, mOwnType.value, mTrackID);
    }

    public void cancelFreeze() {
        nCancelFreeze(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setMaskShape(SXShape shape) {
        // A null shape is sent as a 0 shape handle.
        if (shape != null) {
            nSetMaskShape(mNativeManager, mOwnType.value, mTrackID, shape.mNativeShape);
        } else {
            nSetMaskShape(mNativeManager, mOwnType.value, mTrackID, 0);
        }
    }

    public boolean isInverseMaskShape() {
        return nIsInverseMaskShape(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setInverseMaskShape(boolean inverseMask) {
        nSetInverseMaskShape(mNativeManager, mOwnType.value, mTrackID, inverseMask);
    }

    /**
     * Example: if the native side returns handle X, an SXShape for X is created and returned again
     * on later calls; a new handle Y replaces the cache. A 0 handle returns null and leaves the
     * cache unchanged.
     */
    public SXShape getMaskShape() {
        long nShape = nMaskShape(mNativeManager, mOwnType.value, mTrackID);
        if (nShape != 0) {
            if (mShape == null || mShape.mNativeShape != nShape) {
                mShape = new SXShape(nShape);
            }
            return mShape;
        }

        return null;
    }

    public void removeMaskShape() {
        if (mNativeManager != 0) {
            nRemoveMaskShape(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    public void setMaskTransform(float[] mat) {
        if (mNativeManager != 0) {
            nSetMaskTransform(mNativeManager, mOwnType.value, mTrackID, mat);
        }
    }

    public float[] getMaskTransform() {
        if (mNativeManager != 0) {
            return nMaskTransform(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    /**
     * Wraps the handle even when it is 0, unlike SXFilterEffect.getResource, which returns null
     * for a zero handle.
     */
    public SXResource getResource() {
        if (mNativeManager != 0) {
            return new SXResource(nResource(mNativeManager, mOwnType.value, mTrackID));
        }
        return null;
    }

    /**
     * Builds a new SXAudio on each call from the same ids this track uses, rather than from a
     * native audio handle.
     */
    public SXAudio getAudio() {
        if (mNativeManager != 0) {
            return new SXAudio(mTrackID, mNativeManager, mOwnType);
        }
        return null;
    }

    public void setSpeedByCurve(SXShape curve, double midPointRatio) {
        // curve must be non-null, because its native handle is read directly.
        nSetSpeedByCurve(mNativeManager, mOwnType.value, mTrackID, curve.mNativeShape, midPointRatio);
    }

    public boolean hasSpeedCurve() {
        return nHasSpeedCurve(mNativeManager, mOwnType.value, mTrackID);
    }

    public Shape getSpeedCurvePath() {
        return null;
    }

    public double getSpeedCurveRatio() {
        return nGetSpeedCurveRatio(mNativeManager, mOwnType.value, mTrackID);
    }

    public boolean replaceMediaResource(SXResource resource) {
        // A null resource returns false without calling the native side.
        if (resource != null) {
            return nReplaceMediaResource(mNativeManager, mOwnType.value, mTrackID, resource.getNativeResource());
        }
        return false;
    }


    /**
     * Each native takes the manager handle, owner type value and track id, in that order, to
     * locate the track.
     */
    static native void nSetBlendMode(long manager, int ownType, String trackID, int blendMode);

    static native int nBlendMode(long manager, int ownType, String trackID);

    static native void nSetSpeed(long manager, int ownType, String trackID, double speed);

    static native double nSpeed(long manager, int ownType, String trackID);

    static native void nSetMaskShape(long manager, int ownType, String trackID, long nativeShape);

    static native long nMaskShape(long manager, int ownType, String trackID);

    static native void nSetInverseMaskShape(long manager, int ownType, String trackID, boolean inverse);

    static native boolean nIsInverseMaskShape(long manager, int ownType, String trackID);

    static native void nRemoveMaskShape(long manager, int ownType, String trackID);

    static native void nSetMaskTransform(long manager, int ownType, String trackID, float[] mat);

    static native float[] nMaskTransform(long manager, int ownType, String trackID);

    static native long nResource(long manager, int ownType, String trackID);

    static native long nMediaAudio(long manager, int ownType, String trackID);

    static native boolean nIsStaticImage(long manager, int ownType, String trackID);

    static native void nSetCropData(long manager, int ownType, String trackID, int srcCanvasWidth, int srcCanvasHeight, float[] matrix);

    static native void nSetFreezeTime(long manager, int ownType, String trackID, double time);

    static native void nCancelFreeze(long manager, int ownType, String trackID);

    static native double nFreezeTime(long manager, int ownType, String trackID);

    static native void nSetSpeedByCurve(long manager, int ownType, String trackID, long curve, double midPointRatio);

    static native boolean nHasSpeedCurve(long manager, int ownType, String trackID);

    static native double nGetSpeedCurveRatio(long manager, int ownType, String trackID);

    static native boolean nReplaceMediaResource(long manager, int ownType, String trackID, long nativeResource);
}
