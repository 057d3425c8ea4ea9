/*
 * SXTrack is the abstract Java view of one native edit track. It picks the concrete subclass from
 * the native type code and exposes transform, position, rotation, scale, opacity, flips, timing
 * and mask operations. Each instance keeps only the manager handle and the track id string, and
 * every later native call is keyed by that pair. Two shared scratch arrays are reused across the
 * matrix, position and scale calls, and the wrapper for the current mask shape is cached.
 */
package com.quaveren.sxedit.track;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Size;

import com.quaveren.sxedit.SXShape;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SXTrack {
    /**
     * Track type codes are distinct powers of two (1, 2, 4, 8), so they can also be combined as
     * bit flags.
     */
    public static final int SX_TRACK_TYPE_MAIN = 1;
    public static final int SX_TRACK_TYPE_MEDIA = 1 << 1;
    public static final int SX_TRACK_TYPE_STICKER = 1 << 2;
    public static final int SX_TRACK_TYPE_TEXT = 1 << 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SXTrackType {}
    /**
     * Each mode carries an explicit int value that skips 8 and 9, so value and ordinal differ from
     * Screen onward: Screen has ordinal 8 but value 10.
     */
    public enum SXBlendMode{
        Normal(0),
        Lighten(1),
        Darken(2),
        Multiply(3),
        Average(4),
        Add(5),
        Subtract(6),
        Difference(7),
        Screen(10),
        Overlay(11);
        public final int value;

        SXBlendMode(int value) {
            this.value = value;
        }
    }

    static SXTrack newTrack(long nativeManager, long nativeTrack) {
        // A handle of zero or below means no track, so null is returned before any native call.
        if (nativeTrack <= 0){
            return null;
        }
        int type = nGetTrackType(nativeTrack);
        SXTrack track = null;
        // Only the media, sticker and text codes build a track. SX_TRACK_TYPE_MAIN (1) or any
        // unknown code falls to default and returns null, so a type of 1 yields null while 4
        // yields an SXStickerTrack.
        switch (type){
            case SX_TRACK_TYPE_MEDIA:
                track = new SXMediaTrack(nativeManager, nativeTrack);
                break;
            case SX_TRACK_TYPE_STICKER:
                track = new SXStickerTrack(nativeManager, nativeTrack);
                break;
            case SX_TRACK_TYPE_TEXT:
                track = new SXTextTrack(nativeManager, nativeTrack);
                break;
            default:
                break;
        }
        return track;
    }

    /**
     * Reads the id from the track handle once and keeps the manager handle, but not the track
     * handle itself. All later calls address the track by manager and id.
     */
    SXTrack(long nativeManager, long nativeTrack) {
        mTrackID = nGetTrackId(nativeTrack);
        mNativeManager = nativeManager;
    }

    /**
     * Shared scratch buffers reused on every transform, position and scale call. Matrix needs
     * exactly 9 values, and position and scale need 2. Concurrent calls on the same instance can
     * overwrite each other's values.
     */
    private float[] mTransformValues = new float[9];
    private float[] mFloat2 = new float [2];

    protected long mNativeManager;
    protected String mTrackID;
    private SXShape mShape;

    public abstract int type();

    public boolean isValid() {
        return nIsValid(mNativeManager, mTrackID);
    }

    public String getTrackID(){
        return mTrackID;
    }

    public  void getTransform(Matrix transform){
        if (transform != null){
            // The returned array is ignored. The native call is expected to fill mTransformValues
            // in place before Matrix.setValues copies all 9 values.
            nGetTransform(mNativeManager, mTrackID, mTransformValues);
            transform.setValues(mTransformValues);
        }
    }
    public void setTransform(Matrix transform){
        if (transform != null){
            // Copies the matrix's 9 values into the scratch array first, so the native side
            // receives a flat row-major array.
            transform.getValues(mTransformValues);
            nSetTransform(mNativeManager, mTrackID, mTransformValues);
        }
    }

    public void getPosition(PointF point){
        if (point != null){
            // Fills mFloat2 with x then y, which are then copied into the caller's point. A null
            // point is ignored rather than rejected.
            nGetPosition(mNativeManager, mTrackID, mFloat2);
            point.set(mFloat2[0], mFloat2[1]);
        }
    }
    public void setPosition(PointF point){
        if (point != null){
            // Position and scale setters pass x and y directly and skip the scratch array.
            nSetPosition(mNativeManager, mTrackID, point.x, point.y);
        }
    }

    public float getRotation(){
       return nGetRotation(mNativeManager, mTrackID);
    }
    public  void setRotation(float degrees){
        nSetRotation(mNativeManager, mTrackID, degrees);
    }

    public void getScale(PointF scale){
        if (scale != null){
            nGetScale(mNativeManager, mTrackID, mFloat2);
            scale.set(mFloat2[0], mFloat2[1]);
        }
    }

    public void setScale(PointF scale){
        if (scale != null){
            nSetScale(mNativeManager, mTrackID, scale.x, scale.y);
        }
    }

    public float getOpacity(){
       return nGetOpacity(mNativeManager, mTrackID);
    }

    public void setOpacity(float opacity){
        nSetOpacity(mNativeManager, mTrackID, opacity);
    }

    public boolean isVerticalFlip(){
        return nIsVerticalFlip(mNativeManager, mTrackID);
    }
    public void setVerticalFlip(boolean flag){
        nSetVerticalFlip(mNativeManager, mTrackID, flag);
    }
    public boolean isHorizontalFlip(){
        return nIsHorizontalFlip(mNativeManager, mTrackID);
    }
    public void setHorizontalFlip(boolean flag){
        nSetHorizontalFlip(mNativeManager, mTrackID, flag);
    }

    public void fitToEditContext(boolean coverAll, int orientation){
        nFitToEditContext(mNativeManager, mTrackID, coverAll, orientation);
    }
    public Size getTrackSize(){
        // Reads element 0 as width and element 1 as height. A null or shorter array from native
        // code throws here.
        int[] size = nGetTrackSize(mNativeManager, mTrackID);
        return new Size(size[0], size[1]);
    }

    public double getStartTime(){
        return  nGetStartTime(mNativeManager, mTrackID);
    }
    public double getDuration(){
        return  nGetDuration(mNativeManager, mTrackID);
    }
    public double getInPoint(){
        return nGetInPoint(mNativeManager, mTrackID);
    }

    public void setMaskShape(SXShape shape){
        // Passing null sends handle 0, which is the value used to clear the mask.
        if (shape != null){
            nSetMaskShape(mNativeManager, mTrackID, shape.mNativeShape);
        }else {
            nSetMaskShape(mNativeManager, mTrackID, 0);
        }
    }

    public boolean isInverseMaskShape(){
        return nIsInverseMaskShape(mNativeManager, mTrackID);
    }
    public void setInverseMaskShape(boolean inverse){
        nSetInverseMaskShape(mNativeManager, mTrackID, inverse);
    }

    public SXShape getMaskShape(){
        // A handle of 0 means no mask. Otherwise the cached wrapper is reused while its handle
        // matches: asking twice with the same handle returns the same SXShape, and a new handle
        // replaces it.
        long nativeShape = nGetMaskShape(mNativeManager, mTrackID);
        if (nativeShape != 0){
            if (mShape == null || mShape.mNativeShape != nativeShape) {
                mShape = new SXShape(nativeShape);
            }
            return mShape;
        }else {
            return null;
        }
    }

    public void updateShape(){
        nUpdateShape(mNativeManager,mTrackID);
    }

    @Override
    public String toString(){
        // Stays null for an unrecognised type code, giving text like Track[type=null, id=...].
        String typeStr = null;
        switch (type()){
            case SX_TRACK_TYPE_MAIN:
                typeStr = "Main";
                break;
            case SX_TRACK_TYPE_MEDIA:
                typeStr = "Media";
                break;
            case SX_TRACK_TYPE_STICKER:
                typeStr = "Sticker";
                break;
            case SX_TRACK_TYPE_TEXT:
                typeStr = "Text";
                break;
            default:
                break;
        }

        return "Track[type=" + typeStr + ", id=" + mTrackID + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the track id alone, so wrappers of different subclasses with the same id
        // are equal. A track with a null id equals nothing, not even itself.
        return mTrackID != null && obj instanceof SXTrack && mTrackID.equals( ((SXTrack)obj).mTrackID);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash, or 0 when the id is null.
        return mTrackID != null ? mTrackID.hashCode() : 0;
    }

    /**
     * These natives belong to SXTrack itself. The getters for transform, position and scale write
     * into a caller-supplied array, while the setters for position and scale take separate floats.
     */
    native static int nGetTrackType(long nativeTrack);
    native static String nGetTrackId(long nativeTrack);
    native static boolean nIsValid(long nativeManager, String id);

    native static float[] nGetTransform(long nativeManager, String id, float[] transformValues);
    native static void nSetTransform(long nativeManager, String id, float[] transformValues);

    native static void nGetPosition(long nativeManager, String id, float[] position);
    native static void nSetPosition(long nativeManager, String id, float x, float y);

    native static float nGetRotation(long nativeManager, String id);
    native static void nSetRotation(long nativeManager, String id, float degrees);

    native static void nGetScale(long nativeManager, String id, float[] scale);
    native static void nSetScale(long nativeManager, String id, float x, float y);

    native static float nGetOpacity(long nativeManager, String id);
    native static void nSetOpacity(long nativeManager, String id, float opacity);

    native static boolean nIsVerticalFlip(long nativeManager, String id);
    native static void nSetVerticalFlip(long nativeManager, String id, boolean flag);

    native static boolean nIsHorizontalFlip(long nativeManager, String id);
    native static void nSetHorizontalFlip(long nativeManager, String id, boolean flag);

    native static void nFitToEditContext(long nativeManager, String id, boolean coverAll, int orientation);
    native static int[] nGetTrackSize(long nativeManager, String id);

    native static double nGetStartTime(long nativeManager, String id);
    native static double nGetDuration(long nativeManager, String id);
    native static double nGetInPoint(long nativeManager, String id);

    native static void nSetMaskShape(long nativeManager, String id, long nativeShape);
    native static boolean nIsInverseMaskShape(long nativeManager, String id);
    native static void nSetInverseMaskShape(long nativeManager, String id, boolean inverse);
    native static long nGetMaskShape(long nativeManager, String id);
    native static void nUpdateShape(long nativeManager, String id);

}
