/*
 * Wraps one track held by a native editing engine and exposes its enabled and loop flags, timing,
 * size and visibility through static native calls. Only the string ID is taken from the native
 * pointer at construction. Every later call instead passes the manager handle, the owner kind's
 * int value and that ID. Instances come from createNewTrack, which reads the native type code and
 * builds the matching subclass. Each public accessor first checks that the manager handle is
 * non-zero and otherwise returns false, null or 0, or does nothing. The remaining native
 * declarations cover transforms, effects and text properties with package access.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.util.Size;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Abstract base whose concrete kinds are the four subclasses that createNewTrack can build.
 */
public abstract class SXTrack extends SXBaseImpl implements Serializable {

    /**
     * Owner kind of a track; its int value is what every native call receives as ownType, so these
     * numbers have to match what the native side expects.
     */
    public enum SXTrackOwnerType {
        UnKnown(0),
        Editor(1),
        Composite(2);

        public final int value;

        SXTrackOwnerType(int _value) {
            value = _value;
        }
    }

    /**
     * Type codes as returned by nType; createNewTrack and toString both switch on them, so a new
     * code needs a case in each.
     */
    public static final int SX_TRACK_TYPE_MEDIA = 0;
    public static final int SX_TRACK_TYPE_STICKER = 1;
    public static final int SX_TRACK_TYPE_TEXT = 2;
    public static final int SX_TRACK_TYPE_AUDIO = 3;

    /**
     * Source-retention marker: the compiler discards it, so it has no effect at run time and
     * declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SXTrackType {
    }

    public SXTrackOwnerType getOwnerType() {
        return mOwnType;
    }

    /**
     * At this level a track never reports itself as part of the main track group.
     */
    public boolean inMainTrackGroup() {
        return false;
    }

    /**
     * assign the SXTrack to Editor or Composite
     *
     * @param track   native track pointer
     * @param manager native manager pointer
     * @param type    owner of the track
     */
    SXTrack(long track, long manager, SXTrackOwnerType type) {
        // Only the ID is kept from the native pointer, and the raw pointer is not stored; later
        // calls reach the track through manager, owner value and this ID.
        mTrackID = nTrackId(track);
        mNativeManager = manager;
        mOwnType = type;
    }

    /**
     * SXTrack构造器实现的唯一地方
     */
    static SXTrack createNewTrack(long track, long manager, SXTrackOwnerType ownType) {
        // The native type code selects the subclass; for example a code of 2 builds an
        // SXTextTrack. A code outside 0 to 3 returns null, so callers have to allow for a null
        // track.
        int type = nType(track);
        switch (type) {
            case SX_TRACK_TYPE_MEDIA:
                return new SXMediaTrack(track, manager, ownType);
            case SX_TRACK_TYPE_STICKER:
                return new SXStickerTrack(track, manager, ownType);
            case SX_TRACK_TYPE_TEXT:
                return new SXTextTrack(track, manager, ownType);
            case SX_TRACK_TYPE_AUDIO:
                return new SXAudioTrack(track, manager, ownType);
            default:
                return null;
        }
    }

    /**
     * With a zero manager handle the track reports invalid without asking native code; otherwise
     * the native side decides from the owner value and the ID.
     */
    public boolean isValid() {
        if (mNativeManager != 0) {
            return nIsValid(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return false;
        }
    }

    /**
     * Handle of the native manager; each public accessor checks it for zero before calling into
     * native code.
     */
    protected long mNativeManager;
    /**
     * ID read from the native track at construction; it is the key for all native calls and the
     * sole basis of equals and hashCode.
     */
    protected String mTrackID;
    /**
     * Returned by getType and switched on by toString, which expects one of the SX_TRACK_TYPE
     * constants.
     */
    protected int mTrackType;
    /**
     * Owner kind fixed at construction; its int value is sent with every native call.
     */
    protected SXTrackOwnerType mOwnType;


    public int getType() {
        return mTrackType;
    }

    public String getTrackId() {
        return mTrackID;
    }

    public String getGroupId() {
        if (mNativeManager != 0) {
            return nGroupId(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return null;
        }
    }

    public void setEnabled(boolean enable) {
        if (mNativeManager != 0) {
            nSetEnabled(mNativeManager, mOwnType.value, mTrackID, enable);
        }
    }

    public boolean isEnabled() {
        if (mNativeManager != 0) {
            return nEnabled(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return false;
        }
    }

    public void setLoop(boolean loop) {
        if (mNativeManager != 0) {
            nSetLoop(mNativeManager, mOwnType.value, mTrackID, loop);
        }
    }

    public boolean isLoop() {
        if (mNativeManager != 0) {
            return nLoop(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return false;
        }
    }

    /**
     * The native call returns an int array whose first two elements build the Size; a null array
     * or a zero manager yields null rather than an empty size.
     */
    public Size getTrackSize() {
        if (mNativeManager != 0) {
            int[] size = nTrackSize(mNativeManager, mOwnType.value, mTrackID);
            if (size != null) {
                return new Size(size[0], size[1]);
            }
        }
        return null;
    }

    /**
     * Returns 0 when no manager is attached; the start, offset and duration getters below follow
     * the same rule.
     */
    public double getDisplayTime() {
        if (mNativeManager != 0) {
            return nDisplayTime(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return 0d;
        }
    }

    public double getStartTime() {
        if (mNativeManager != 0) {
            return nStartTime(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return 0;
        }
    }

    public double getOffsetTime() {
        if (mNativeManager != 0) {
            return nOffsetTime(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return 0;
        }
    }

    public double getDuration() {
        if (mNativeManager != 0) {
            return nDuration(mNativeManager, mOwnType.value, mTrackID);
        } else {
            return 0;
        }
    }

    /**
     * Repositions the track at the given display time on the native side; with no manager the call
     * is silently ignored, as are the setters below.
     */
    public void moveToTime(double displayTime) {
        if (mNativeManager != 0) {
            nMoveToTime(mNativeManager, mOwnType.value, mTrackID, displayTime);
        }
    }

    public void setStartTime(double startTime) {
        if (mNativeManager != 0) {
            nSetStartTime(mNativeManager, mOwnType.value, mTrackID, startTime);
        }
    }

    public void setOffsetTime(double time) {
        if (mNativeManager != 0) {
            nSetOffsetTime(mNativeManager, mOwnType.value, mTrackID, time);
        }
    }

    public void setDuration(double duration) {
        if (mNativeManager != 0) {
            nSetDuration(mNativeManager, mOwnType.value, mTrackID, duration);
        }
    }

    /**
     * Asks the native side whether the track is visible at the given time; without a manager the
     * answer is false.
     */
    public boolean isVisibleAtTime(double time) {
        if (mNativeManager != 0) {
            return nVisibleAtTime(mNativeManager, mOwnType.value, mTrackID, time);
        } else {
            return false;
        }
    }

    /**
     * Maps the type code to a label; a code outside the four constants leaves the label null, so
     * the result reads for example SXTrack[type=null, id=abc].
     */
    @Override
    public String toString() {
        String type = null;
        switch (getType()) {
            case SXTrack.SX_TRACK_TYPE_MEDIA:
                type = "Media";
                break;
            case SXTrack.SX_TRACK_TYPE_STICKER:
                type = "Sticker";
                break;
            case SXTrack.SX_TRACK_TYPE_TEXT:
                type = "Text";
                break;
            case SXTrack.SX_TRACK_TYPE_AUDIO:
                type = "Audio";
                break;
        }
        return "SXTrack[type=" + type + ", id=" + mTrackID + "]";
    }

    /**
     * The handle is looked up from manager, owner value and ID on every call; no handle is cached
     * in this class.
     */
    @Override
    long getNativeHandle() {
        return nGetNativeTrack(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * Equality rests on the track ID alone: two wrappers with the same ID are equal whatever their
     * manager, owner kind or subclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (mTrackID == null) {
            return false;
        }
        if (!(obj instanceof SXTrack)) {
            return false;
        }
        return mTrackID.equals(((SXTrack) obj).mTrackID);
    }

    /**
     * Hashes only the ID, so equal tracks, which share an ID, also share a hash; a null ID hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return mTrackID == null ? 0 : mTrackID.hashCode();
    }

    /********************************************************************************************
     * native methods
     ********************************************************************************************/
    native static long nGetNativeTrack(long nativeManager, int ownType, String trackId);

    /**
     * Reads the ID directly from a raw native track pointer; the constructor relies on it.
     */
    native static String nTrackId(long track);

    /**
     * Reads the type code from a raw pointer, so createNewTrack can choose a subclass before any
     * wrapper exists.
     */
    native static int nType(long track);

    /**
     * From here on the natives address a track by manager, owner value and ID instead of by
     * pointer.
     */
    native static boolean nIsValid(long nativeManager, int ownType, String trackId);

    native static boolean nEnabled(long nativeManager, int ownType, String trackId);

    native static void nSetEnabled(long nativeManager, int ownType, String trackId, boolean enable);

    native static void nSetLoop(long nativeManager, int ownType, String trackId, boolean loop);

    native static boolean nLoop(long nativeManager, int ownType, String trackId);

    native static String nGroupId(long nativeManager, int ownType, String trackId);

    native static void nMoveToTime(long nativeManager, int ownType, String trackId, double displayTime);

    native static void nSetStartTime(long nativeManager, int ownType, String trackId, double startTime);

    native static void nSetOffsetTime(long nativeManager, int ownType, String trackId, double time);

    native static void nSetDuration(long nativeManager, int ownType, String trackId, double duration);

    native static double nStartTime(long nativeManager, int ownType, String trackId);

    native static double nDuration(long nativeManager, int ownType, String trackId);

    native static double nOffsetTime(long nativeManager, int ownType, String trackId);

    native static double nDisplayTime(long nativeManager, int ownType, String trackId);

    native static boolean nVisibleAtTime(long nativeManager, int ownType, String trackId, double time);

    /**
     * The transform, position, scale, rotation, opacity, flip and fit natives have package access
     * and no callers within this class.
     */
    native static float[] nTransform(long nativeManager, int ownType, String trackId);

    native static void nSetTransform(long nativeManager, int ownType, String trackId, float[] transform);

    native static float[] nPosition(long nativeManager, int ownType, String trackId);

    native static void nSetPosition(long nativeManager, int ownType, String trackId, float[] position);

    native static void nSetScale(long nativeManager, int ownType, String trackId, float scaleX, float scaleY);

    native static float[] nScale(long nativeManager, int ownType, String trackId);

    native static void nSetRotation(long nativeManager, int ownType, String trackId, float rotation);

    native static float nRotation(long nativeManager, int ownType, String trackId);

    native static void nSetOpacity(long nativeManager, int ownType, String trackId, float opacity);

    native static float nOpacity(long nativeManager, int ownType, String trackId);

    native static void nSetVerticalFlip(long nativeManager, int ownType, String trackId, boolean flip);

    native static boolean nVerticalFlip(long nativeManager, int ownType, String trackId);

    native static void nSetHorizontalFlip(long nativeManager, int ownType, String trackId, boolean flip);

    native static boolean nHorizontalFlip(long nativeManager, int ownType, String trackId);

    native static void nFitToComposite(long nativeManager, int ownType, String trackId, boolean fit, int fitMod);

    native static int[] nTrackSize(long nativeManager, int ownType, String trackId);

    /**
     * Filters, animations, video effects, generic effects and track animations share one shape:
     * add by name and time or by copying a source handle, remove by name, get one or all as
     * handles, and count; generic effects are added by an int effectType instead of a name.
     */
    native static long nAddFilter(long nativeManager, int ownType, String trackId, String name, double time, int trackType);

    native static long nAddFilterByCopy(long nativeManager, int ownType, String trackId, long source, int trackType);

    native static boolean nRemoveFilter(long nativeManager, int ownType, String trackId, String name);

    native static long nGetFilter(long nativeManager, int ownType, String trackId, String name);

    native static long[] nGetFilters(long nativeManager, int ownType, String trackId);

    native static int nNumFilters(long nativeManager, int ownType, String trackId);

    native static long nAddAnimation(long nativeManager, int ownType, String trackId, String name, double time, int trackType);

    native static long nAddAnimationByCopy(long nativeManager, int ownType, String trackId, long source, int trackType);

    native static boolean nRemoveAnimation(long nativeManager, int ownType, String trackId, String name);

    native static long nGetAnimation(long nativeManager, int ownType, String trackId, String name);

    native static long[] nGetAnimations(long nativeManager, int ownType, String trackId);

    native static int nNumAnimations(long nativeManager, int ownType, String trackId);

    native static long nAddVideoEffect(long nativeManager, int ownType, String trackId, String name, double time, int trackType);

    native static long nAddVideoEffectByCopy(long nativeManager, int ownType, String trackId, long source, int trackType);

    native static boolean nRemoveVideoEffect(long nativeManager, int ownType, String trackId, String name);

    native static long nGetVideoEffect(long nativeManager, int ownType, String trackId, String name);

    native static long[] nGetVideoEffects(long nativeManager, int ownType, String trackId);

    native static int nNumVideoEffects(long nativeManager, int ownType, String trackId);

    native static long nAddGenericEffect(long nativeManager, int ownType, String trackId, int effectType, double time, int trackType);

    native static long nAddGenericEffectByCopy(long nativeManager, int ownType, String trackId, long source, int trackType);

    native static boolean nRemoveGenericEffect(long nativeManager, int ownType, String trackId, String name);

    native static long nGetGenericEffect(long nativeManager, int ownType, String trackId, String name);

    native static long[] nGetGenericEffects(long nativeManager, int ownType, String trackId);

    native static int nNumGenericEffects(long nativeManager, int ownType, String trackId);

    native static long nAddTrackAnimation(long nativeManager, int ownType, String trackId, String name, double time, int trackType);

    native static long nAddTrackAnimationByCopy(long nativeManager, int ownType, String trackId, long source, int trackType);

    native static boolean nRemoveTrackAnimation(long nativeManager, int ownType, String trackId, String name);

    native static long nGetTrackAnimation(long nativeManager, int ownType, String trackId, String name);

    native static long[] nGetTrackAnimations(long nativeManager, int ownType, String trackId);

    native static int nNumTrackAnimations(long nativeManager, int ownType, String trackId);

    // for text
    native static String nContent(long nativeManager, int ownType, String trackId);

    /**
     * Text setters and getters for content, stroke, font, tracking, direction and alignment;
     * colours can be set from three float channels or from a hex string.
     */
    native static void nSetContent(long nativeManager, int ownType, String trackId, String content);

    native static float nStrokeWidth(long nativeManager, int ownType, String trackId);

    native static void nSetStrokeWidth(long nativeManager, int ownType, String trackId, float width);

    native static float nFontSize(long nativeManager, int ownType, String trackId);

    native static void nSetFontSize(long nativeManager, int ownType, String trackId, float size);

    native static int nTracking(long nativeManager, int ownType, String trackId);

    native static void nSetTracking(long nativeManager, int ownType, String trackId, int tracking);

    native static String nFontFile(long nativeManager, int ownType, String trackId);

    native static void nSetFontFile(long nativeManager, int ownType, String trackId, String fontFile);

    native static int nStrokeStyle(long nativeManager, int ownType, String trackId);

    native static void nSetStrokeStyle(long nativeManager, int ownType, String trackId, int style);

    native static int nTextDirection(long nativeManager, int ownType, String trackId);

    native static void nSetTextDirection(long nativeManager, int ownType, String trackId, int direction);

    native static int nAlignment(long nativeManager, int ownType, String trackId);

    native static void nSetAlignment(long nativeManager, int ownType, String trackId, int alignment);

    native static void nSetFillColor(long nativeManager, int ownType, String trackId, float red, float green, float blue);

    native static void nSetFillColorByHexString(long nativeManager, int ownType, String trackId, String color);

    native static void nSetStrokeColor(long nativeManager, int ownType, String trackId, float red, float green, float blue);

    native static void nSetStrokeColorByHexString(long nativeManager, int ownType, String trackId, String color);

    /**
     * Bubble and text-style natives apply a resource by name, report success as a boolean, and
     * expose the applied resource as a handle.
     */
    native static boolean nSetBubble(long nativeManager, int ownType, String trackId, String name);

    native static void nRemoveBubble(long nativeManager, int ownType, String trackId);

    native static long nBubbleResource(long nativeManager, int ownType, String trackId);

    native static boolean nSetTextStyle(long nativeManager, int ownType, String trackId, String name);

    native static void nResetTextStyle(long nativeManager, int ownType, String trackId);

    native static long nStyleResource(long nativeManager, int ownType, String trackId);

    /**
     * Text animations are added by name without the time argument the other effect kinds take.
     */
    native static long nAddTextAnimation(long nativeManager, int ownType, String trackId, String name, int trackType);

    native static long nAddTextAnimationByCopy(long nativeManager, int ownType, String trackId, long source, int trackType);

    native static boolean nRemoveTextAnimation(long nativeManager, int ownType, String trackId, String name);

    native static long nGetTextAnimation(long nativeManager, int ownType, String trackId, String animatableId);

    native static int nNumTextAnimations(long nativeManager, int ownType, String trackId);

    native static long[] nGetTextAnimations(long nativeManager, int ownType, String trackId);
}
