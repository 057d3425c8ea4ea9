/*
 * Declares the static JNI entry points for per-track state. A few calls work from a bare track
 * handle. The rest take the manager handle plus the track's string id and cover geometry, timing,
 * masks, audio, cropping, per-track effects, animations and the text-track properties. Because JNI
 * binds by class name, these functions are separate from the similarly named natives declared
 * inside SXTrack, and some of their signatures differ.
 */
package com.quaveren.sxedit.internal;

public class TrackJni {
    /**
     * Along with nEditManagerFromTrack and nType, this works from the native track handle alone,
     * so it can run before a track id is known.
     */
    static native String nTrackId(long nativeTrack);

    /**
     * Recovers the manager handle that owns a given track handle.
     */
    static native long nEditManagerFromTrack(long nativeTrack);

    /**
     * Returns the track's type as a raw int code.
     */
    static native int nType(long nativeTrack);

    /**
     * Checks a track reference against the manager, and the result can change as tracks are
     * removed.
     */
    static native boolean nIsValid(long nativeManager, String trackRef);

    static native String nGroup(long nativeManager, String trackId);

    /**
     * Returns a freshly built array. SXTrack's own nGetTransform instead fills a caller-supplied
     * array.
     */
    static native float[] nTransform(long mNativeManger, String mTrackID);

    static native void nSetTransform(long mNativeManger, String mTrackID, float[] transformValues);

    static native float[] nPosition(long mNativeManger, String mTrackID);

    /**
     * Takes the position as a float array, whereas SXTrack.nSetPosition takes separate x and y
     * floats.
     */
    static native void nSetPosition(long mNativeManger, String mTrackID, float[] position);

    static native void nSetOpacity(long mNativeManger, String mTrackID, float opacity);

    static native float nOpacity(long mNativeManger, String mTrackID);

    static native void nSetVerticalFlip(long mNativeManger, String mTrackID, boolean verticalFlip);

    static native boolean nVerticalFlip(long mNativeManger, String mTrackID);

    static native void nSetHorizontalFlip(long mNativeManger, String mTrackID, boolean horizontalFlip);

    static native boolean nHorizontalFlip(long mNativeManger, String mTrackID);

    /**
     * coverAll and orientation pass straight through, and this wrapper applies no checks of its
     * own.
     */
    static native void nFitToEditContext(long nativeManager, String mTrackID, boolean coverAll, int orientation);

    /**
     * Returns the size as an int array. SXTrack's version is read as element 0 for width and
     * element 1 for height.
     */
    static native int[] nGetTrackSize(long nativeManager, String mTrackID);

    static native double nStartTime(long nativeManager, String mTrackID);

    static native double nDuration(long nativeManager, String mTrackID);

    static native double nInPoint(long nativeManager, String mTrackID);

    /**
     * Takes a native shape handle rather than a shape object.
     */
    static native void nSetMaskShape(long nativeManager, String mTrackID, long mNativeShape);

    static native boolean nIsInverseMaskShape(long nativeManager, String mTrackID);

    static native void nSetInverseMaskShape(long nativeManager, String mTrackID, boolean inverseShape);

    static native void nSetRotation(long nativeManger, String mTrackID, float degress);

    static native float nRotation(long nativeManger, String mTrackID);

    /**
     * Scale goes in as two floats but comes back from nScale as one float array.
     */
    static native void nSetScale(long nativeManger, String mTrackID, float scaleX, float scaleY);

    static native float[] nScale(long nativeManger, String mTrackID);

    /**
     * Takes a raw int. SXTrack.SXBlendMode values skip 8 and 9 (Screen is 10), so pass a mode's
     * value field, not its ordinal.
     */
    static native void nSetBlendMode(long nativeManger, String mTrackID, int value);

    static native int nBlendMod(long nativeManger, String mTrackID);

    static native String nGetFilePath(long nativeManger, String mTrackID);

    static native double nResourceDuration(long nativeManger, String mTrackID);

    static native boolean nIsStaticImage(long nativeManger, String mTrackID);

    static native float nGetVolume(long nativeManger, String mTrackID);

    static native void nSetVolume(long nativeManger, String mTrackID, float volume);

    static native float nGetPitch(long nativeManger, String mTrackID);

    static native void nSetPitch(long nativeManger, String mTrackID, float pitch);

    /**
     * The crop is described by an output width and height plus a flat array of matrix values.
     */
    static native void nCropMedia(long nativeManger, String mTrackID, int width, int height, float[] matrixValues);

    static native boolean nHasTransition(long nativeManger, String mTrackID);

    /**
     * Per-track effect families share one shape: add by resource path returns a native handle, add
     * by copy takes an existing effect's handle, and remove by string id returns a boolean.
     */
    static native long nAddFilter(long nativeManger, String mTrackID, String filterPath);
    static native long nAddFilterByCopy(long nativeManager, String mTrackID, long nativeEffect);
    static native boolean nRemoveFilter(long nativeManger, String mTrackID, String filterID);

    static native long nAddAnimation(long nativeManger, String mTrackID, String animationPath);
    static native long nAddAnimationByCopy(long nativeManger, String mTrackID, long nativeEffect);
    static native boolean nRemoveAnimation(long nativeManger, String mTrackID, String animationID);

    static native long nAddVideoEffect(long nativeManger, String mTrackID, String videoEffectPath);
    static native long nAddVideoEffectByCopy(long nativeManager, String mTrackID, long nativeEffect);
    static native boolean nRemoveVideoEffect(long nativeManager, String mTrackID, String effectID);

    static native long nAddColorAdjust(long nativeManger, String mTrackID);
    static native long nAddColorAdjustByCopy(long nativeManager, String mTrackID, long nativeEffect);
    static native boolean nRemoveColorAdjust(long nativeManager, String mTrackID, String effectID);


    /**
     * Each getter returns the track's effects of one family as an array of native handles.
     */
    static native long[] nGetFilters(long nativeManager, String mTrackID);
    static native long[] nGetAnimations(long nativeManager, String mTrackID);
    static native long[] nGetVideoEffects(long nativeManager, String mTrackID);
    static native long[] nGetColorAdjusts(long nativeManager, String mTrackID);

    /**
     * Asks whether the track sits in the main group rather than another group.
     */
    static native boolean nInMainGroup(long mNativeManager, String mTrackID);

    /**
     * Track animations are added by path, but unlike the other effect families, removal here
     * returns void and reports nothing.
     */
    static native long nAddTrackAnimation(long mNativeManager, String mTrackID, String trackAnimationPath);
    static native void nRemoveTrackAnimation(long mNativeManager, String mTrackID, String trackAnimationId);
    static native long[] nGetTrackAnimations(long mNativeManager, String mTrackID);

    /**
     * Text properties are exposed as get and set pairs keyed by track id. Enum-like settings such
     * as stroke style, direction and alignment cross as plain ints.
     */
    static native  String nContent(long mNativeManager, String mTrackID);
    static native void nSetContent(long mNativeManager, String mTrackID, String content);
    static native float nStrokeWidth(long mNativeManager, String mTrackID);
    static native void nSetStrokeWidth(long mNativeManager, String mTrackID, float width);
    static native float nFontSize(long mNativeManager, String mTrackID);
    static native void nSetFontSize(long mNativeManager, String mTrackID, float fontsize);
    static native int nTracking(long mNativeManager, String mTrackID);
    static native void nSetTracking(long mNativeManager, String mTrackID, int tracking);
    static native String nFontFile(long mNativeManager, String mTrackID);
    static native void nSetFontFile(long mNativeManager, String mTrackID, String fontFile);

    static native int nStrokeStyle(long mNativeManager, String mTrackID);
    static native void nSetStrokeStyle(long mNativeManager, String mTrackID, int style);
    static native int nDirection(long mNativeManager, String mTrackID);
    static native void nSetDirection(long mNativeManager, String mTrackID, int dir);
    static native int nAlignment(long mNativeManager, String mTrackID);
    static native void nSetAlignment(long mNativeManager, String mTrackID, int align);

    /**
     * Fill and stroke colors are passed as three separate float channels, with no alpha.
     */
    static native void nSetFillColor(long nativeManager, String mTrackID, float r, float g, float b);
    static native void nSetStrokeColor(long nativeManager, String mTrackID, float r, float g, float b);

    static native long nAddTextAnimation(long mNativeManager, String trackID, String path);

    /**
     * Setting a bubble or text style by resource path returns a boolean. Removing or resetting
     * returns nothing, and the path getters read back what is currently applied.
     */
    static native boolean nSetBubble(long mNativeManager, String mTrackId, String path);
    static native void nRemoveBubble(long mNativeManager, String mTrackId);
    static native String nBubbleResourcePath(long mNativeManager, String mTrackId);
    static native boolean nSetTextStyle(long mNativeManager, String mTrackId, String path);
    static native void nResetTextStyle(long mNativeManager, String mTrackId);
    static native String nStyleResourcePath(long mNativeManager, String mTrackId);
    static native boolean nRemoveTextAnimation(long mNativeManager, String mTrackID, String animationID);
    static native long[] nGetTextAnimations(long mNativeManager, String mTrackID);

    /**
     * Returns the mask as a native shape handle.
     */
    static native long nGetMaskShape(long mNativeManager, String mTrackID);
    static native void nUpdateShape(long mNativeManager, String mTrackID);

}
