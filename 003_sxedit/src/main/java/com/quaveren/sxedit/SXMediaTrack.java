/*
 * Exposes per-track media settings (speed, blend mode, crop, transitions, freeze time, mask shape
 * and transform, source resource and audio) by forwarding each call to a static native method.
 * Each call passes the inherited manager handle, the owner type's value and the track ID, so the
 * native side locates the track from those three values. Most methods first check that mManager is
 * positive and otherwise return a neutral value (0, false or null) without calling native code.
 * Others (blend mode lookup, static-image check, crop, freeze and some mask calls) go to native
 * code unconditionally. Native handles that come back are wrapped in Java objects, and only the
 * mask shape wrapper is cached.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXBlendMode;
import com.quaveren.sxedit.util.TextUtils;

public class SXMediaTrack extends SXRenderTrack {
    /**
     * Holds the wrapper last returned by getMaskShape, so repeated calls that see the same native
     * shape handle return the same Java object.
     */
    private SXShape mShape;

    /**
     * Takes the native track handle, manager handle and owner type, and hands them unchanged to
     * the parent, which holds the fields used by every call below.
     */
    public SXMediaTrack(long nativeTrack, long manager, SXTrackOwnerType ownType) {
        super(nativeTrack, manager, ownType);
    }

    /**
     * @param speed the speed of video or audio track.
     */
    public void setSpeed(double speed) {
        // With no positive manager handle the new speed is dropped silently, with no error or
        // return value.
        if (mNativeManager > 0) {
            nSetSpeed(mNativeManager, mOwnType.value, mTrackID, speed);
        }
    }

    /**
     * @return get speed of video or audio track.
     */
    public double getSpeed() {
        if (mNativeManager > 0) {
            return nSpeed(mNativeManager, mOwnType.value, mTrackID);
        }
        // A missing manager reads as speed 0, so callers cannot tell it apart from a stored speed
        // of 0.
        return 0;
    }

    /**
     * Control a layer's blending mode.
     */
    public void setBlendMode(SXBlendMode blendMode) {
        if (mNativeManager > 0) {
            // Only the enum's int value crosses to native code, and a null blendMode throws
            // NullPointerException here.
            nSetBlendMode(mNativeManager, mOwnType.value, mTrackID, blendMode.value);
        }
    }

    /**
     * Return the current blending mode for a layer.
     */
    public SXBlendMode getBlendMode() {
        // Unlike the setter, this reads from native code without checking the manager handle
        // first.
        int value = nBlendMode(mNativeManager, mOwnType.value, mTrackID);
        // Finds the constant whose value matches the native int by scanning every SXBlendMode in
        // declaration order.
        for (SXBlendMode mode : SXBlendMode.values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        // An int that matches no constant falls back to NORMAL instead of failing.
        return SXBlendMode.NORMAL;
    }

    /**
     * Check if it's a static image.
     */
    public boolean isStaticImage() {
        return nIsStaticImage(mNativeManager, mOwnType.value, mTrackID);
    }

    static native void nSetBlendMode(long manager, int ownType, String trackID, int blendMode);

    static native int nBlendMode(long manager, int ownType, String trackID);

    static native void nSetSpeed(long manager, int ownType, String trackID, double speed);

    static native double nSpeed(long manager, int ownType, String trackID);

    static native boolean nIsStaticImage(long manager, int ownType, String trackID);

    /**
     * Crop media resource.
     *
     * @param width  crop width
     * @param height crop height
     * @param matrix crop transform
     */
    public void setCropData(int width, int height, float[] matrix) {
        // Width, height and matrix are passed through unchecked, so their meaning and valid ranges
        // are set by the native side.
        nSetCropData(mNativeManager, mOwnType.value, mTrackID, width, height, matrix);
    }

    public boolean setTransition(String id, double duration) {
        // A null or empty transition id, or a missing manager, returns false without reaching
        // native code.
        if (mNativeManager <= 0 || TextUtils.isEmpty(id)) {
            return false;
        }
        // The result is whatever the native side reports for applying the transition with this
        // duration.
        return nSetTransition(mNativeManager, mOwnType.value, mTrackID, id, duration);
    }

    public void setTransitionDuration(double duration) {
        if (mNativeManager > 0) {
            nSetTransitionDuration(mNativeManager, mOwnType.value, mTrackID, duration);
        }
    }

    public double getTransitionDuration() {
        if (mNativeManager > 0) {
            return nTransitionDuration(mNativeManager, mOwnType.value, mTrackID);
        }
        return 0;
    }

    public void removeTransition() {
        if(mNativeManager >0){
            nRemoveTransition(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    public boolean hasTransition() {
        if (mNativeManager > 0) {
            return nHasTransition(mNativeManager, mOwnType.value, mTrackID);
        }
        return false;
    }

    public SXResource getTransitionResource(){
        if(mNativeManager > 0){
            // A new SXResource is built around the returned handle on each call, so two calls
            // never return the same object.
            long resource = nTransitionResource(mNativeManager, mOwnType.value, mTrackID);
            return new SXResource(resource);
        }
        return null;
    }

    /**
     * Set freeze time of the current frame.
     */
    public void setFreezeTime(double duration)
    {
        // Freeze calls carry no manager check and always reach native code.
        nSetFreezeTime(mNativeManager, mOwnType.value, mTrackID, duration);
    }

    /**
     * Get freeze time.
     */
    public double getFreezeTime() {
        return nFreezeTime(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * Remove freeze effect.
     */
    public void cancelFreeze() {
        nCancelFreeze(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * set mask shape to the media track
     * @param shape The shape, NULL to remove the mask.
     */
    public void setMaskShape(SXShape shape)
    {
        // A null shape becomes handle 0, which the doc comment says removes the mask.
        if (shape != null) {
            nSetMaskShape(mNativeManager, mOwnType.value, mTrackID, shape.mNativeShape);
        } else {
            nSetMaskShape(mNativeManager, mOwnType.value, mTrackID, 0);
        }
    }

    /**
     * @return whether the mask shape is inverted.
     */
    public boolean isInverseMaskShape()
    {
        return nIsInverseMaskShape(mNativeManager, mOwnType.value, mTrackID);
    }

    public void setInverseMaskShape(boolean inverse)
    {
        nSetInverseMaskShape(mNativeManager, mOwnType.value, mTrackID, inverse);
    }

    /**
     * get mask shape of the media track
     * @return the shape of the media track.
     */
    public SXShape getMaskShape()
    {
        // A returned handle of 0 means the track has no mask shape.
        long nativeShape = nMaskShape(mNativeManager, mOwnType.value, mTrackID);
        if (nativeShape != 0) {
            // The wrapper is rebuilt only when nothing is cached or the native handle differs from
            // the cached one.
            if (mShape == null || mShape.mNativeShape != nativeShape) {
                mShape = new SXShape(nativeShape);
            }
            return mShape;
        }
        // mShape is left as it was when no mask exists, so a later call that finds the same handle
        // again reuses it.
        return null;
    }

    public void removeMaskShape()
    {
        if (mNativeManager > 0) {
            nRemoveMaskShape(mNativeManager, mOwnType.value, mTrackID);
        }
    }

    public void setMaskTransform(float[] trans)
    {
        if (mNativeManager > 0) {
            nSetMaskTransform(mNativeManager, mOwnType.value, mTrackID, trans);
        }
    }

    public float[] getMaskTransform()
    {
        if (mNativeManager > 0) {
            // The array's layout is decided by the native side and handed back as returned.
            return nMaskTransform(mNativeManager, mOwnType.value, mTrackID);
        }
        return null;
    }

    static native void nSetMaskShape(long manager, int ownType, String trackID, long shape);

    static native long nMaskShape(long manager, int ownType, String trackID);

    static native void nSetInverseMaskShape(long manager, int ownType, String trackID, boolean inverse);

    static native boolean nIsInverseMaskShape(long manager, int ownType, String trackID);

    static native void nRemoveMaskShape(long manager, int ownType, String trackID);

    static native void nSetMaskTransform(long manager, int ownType, String trackID, float[] trans);

    static native float[] nMaskTransform(long manager, int ownType, String trackID);

    public SXResource getResource()
    {
        if (mNativeManager > 0) {
            long resource = nResource(mNativeManager, mOwnType.value, mTrackID);
            // Same as the transition resource: a fresh wrapper per call, and null only when there
            // is no manager.
            return new SXResource(resource);
        }
        return null;
    }

    static native long nResource(long manager, int ownType, String trackID);

    static native void nSetCropData(long manager, int ownType, String trackID, int width, int height, float[] matrix);

    static native void nSetFreezeTime(long manager, int ownType, String trackID, double duration);

    static native void nCancelFreeze(long manager, int ownType, String trackID);

    static native double nFreezeTime(long manager, int ownType, String trackID);

    static native boolean nSetTransition(long manager, int ownType, String trackID, String transitionPath, double duration);

    static native boolean nHasTransition(long manager, int ownType, String trackID);

    static native void nSetTransitionDuration(long manager, int ownType, String trackID, double duration);

    static native double nTransitionDuration(long manager, int ownType, String trackID);

    static  native void nRemoveTransition(long manager, int ownType, String trackID);

    static native long nTransitionResource(long manager, int ownType, String trackID);

    /**
     * get audio object of SXMediaTrack
     */
    public SXAudio getAudio() {
        if (mNativeManager > 0) {
            // The audio object is built from the track ID, manager and owner type rather than from
            // a native handle, and a new instance is created on each call.
            return new SXAudio(mTrackID, mNativeManager, mOwnType);
        }
        return null;
    }

    static native long nMediaAudio(long manager, int ownType, String trackID);
}
