/*
 * Base wrapper for a track owned by a native edit manager. The constructor reads the track ID and
 * the manager handle from a native track handle once. Every later call then addresses the track by
 * that pair through TrackJni, not by the track handle. createNewTrack picks the concrete subclass
 * from the native type code. Most accessors return a fixed default without native work when the
 * manager handle is not positive, and equality and hashing use only the track ID.
 */
package com.quaveren.sxedit.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaveren.sxedit.SXShape;
import com.quaveren.sxedit.track.SXTrack;

import java.io.Serializable;

public abstract class Track implements Serializable {
    /**
     * Identifies the track within its manager and is the sole basis of equals and hashCode.
     */
    protected String mTrackID;
    /**
     * Native edit manager handle; a value of zero or below makes the guarded calls return their
     * defaults.
     */
    protected long mNativeManager;
    /**
     * Cached wrapper for the current mask shape, reused by getMaskShape while the native shape
     * handle stays the same.
     */
    private SXShape mShape;

    Track(long nativeTrack) {
        // The nativeTrack handle is only read here; later calls use the ID and the manager
        // instead.
        mTrackID = TrackJni.nTrackId(nativeTrack);
        mNativeManager = TrackJni.nEditManagerFromTrack(nativeTrack);
    }

    static Track createNewTrack(long nativeTrack) {
        // Returns null for any type code other than media, sticker or text, including the
        // main-track code that toString recognizes.
        int type = TrackJni.nType(nativeTrack);
        Track track;
        switch (type) {
            case SXTrack.SX_TRACK_TYPE_MEDIA:
                track = new MediaTrack(nativeTrack);
                break;
            case SXTrack.SX_TRACK_TYPE_STICKER:
                track = new StickerTrack(nativeTrack);
                break;
            case SXTrack.SX_TRACK_TYPE_TEXT:
                track = new TextTrack(nativeTrack);
                break;
            default:
                track = null;
                break;
        }
        return track;
    }

    public boolean isValid() {
        if (mNativeManager > 0) {
            // Validity is decided natively for each track ID; without a manager the track is never
            // valid.
            return TrackJni.nIsValid(mNativeManager, mTrackID);
        }
        return false;
    }

    public abstract int type();

    public String getTrackId() {
        return mTrackID;
    }

    public String getGroupId() {
        if (mNativeManager > 0) {
            return TrackJni.nGroup(mNativeManager, mTrackID);
        }
        return null;
    }

    public float[] transform() {
        if (mNativeManager > 0) {
            return TrackJni.nTransform(mNativeManager, mTrackID);
        }
        return null;
    }

    public void setTransform(float[] value) {
        if (mNativeManager > 0) {
            TrackJni.nSetTransform(mNativeManager, mTrackID, value);
        }
    }

    public float[] position() {
        if (mNativeManager > 0) {
            return TrackJni.nPosition(mNativeManager, mTrackID);
        }
        return null;
    }

    public void setPosition(float[] value) {
        if (mNativeManager > 0) {
            TrackJni.nSetPosition(mNativeManager, mTrackID, value);
        }
    }

    public void setOpacity(float value) {
        if (mNativeManager > 0) {
            TrackJni.nSetOpacity(mNativeManager, mTrackID, value);
        }
    }

    public float opacity() {
        if (mNativeManager > 0) {
            return TrackJni.nOpacity(mNativeManager, mTrackID);
        }
        // Without a manager, opacity reads as fully opaque (1.0) rather than 0.
        return 1.0f;
    }

    public void setVerticalFlip(boolean value) {
        if (mNativeManager > 0) {
            TrackJni.nSetVerticalFlip(mNativeManager, mTrackID, value);
        }
    }

    public boolean verticalFlip() {
        if (mNativeManager > 0) {
            return TrackJni.nVerticalFlip(mNativeManager, mTrackID);
        }
        return false;
    }

    public void setHorizontalFlip(boolean value) {
        if (mNativeManager > 0) {
            TrackJni.nSetHorizontalFlip(mNativeManager, mTrackID, value);
        }
    }

    public boolean horizontalFlip() {
        if (mNativeManager > 0) {
            return TrackJni.nHorizontalFlip(mNativeManager, mTrackID);
        }
        return false;
    }

    public void fitToEditContext(boolean coverAll, int margin) {
        // coverAll and margin are passed through unchanged, and the native side decides what they
        // mean.
        if (mNativeManager > 0) {
            TrackJni.nFitToEditContext(mNativeManager, mTrackID, coverAll, margin);
        }
    }

    public int[] getTrackSize() {
        if (mNativeManager > 0) {
            return TrackJni.nGetTrackSize(mNativeManager, mTrackID);
        }
        return null;
    }

    public double startTime() {
        if (mNativeManager > 0) {
            return TrackJni.nStartTime(mNativeManager, mTrackID);
        }
        return 0;
    }

    public double duration() {
        if (mNativeManager > 0) {
            return TrackJni.nDuration(mNativeManager, mTrackID);
        }
        return 0;
    }

    public double inPoint() {
        if (mNativeManager > 0) {
            return TrackJni.nInPoint(mNativeManager, mTrackID);
        }
        return 0;
    }

    public void setMaskShape(Shape[] shapes) {

    }

    public void setMaskShape(SXShape shape) {
        if (mNativeManager > 0) {
            // A null shape clears the mask by passing a zero handle to the native layer.
            if (shape != null) {
                TrackJni.nSetMaskShape(mNativeManager, mTrackID, shape.mNativeShape);
            } else {
                TrackJni.nSetMaskShape(mNativeManager, mTrackID, 0);
            }
        }
    }

    public boolean isInverseMaskShape() {
        if (mNativeManager > 0) {
            return TrackJni.nIsInverseMaskShape(mNativeManager, mTrackID);
        }
        return false;
    }

    public void setInverseMaskShape(boolean inverseShape) {
        if (mNativeManager > 0) {
            TrackJni.nSetInverseMaskShape(mNativeManager, mTrackID, inverseShape);
        }
    }

    public void setRotation(float degrees) {
        if (mNativeManager > 0) {
            TrackJni.nSetRotation(mNativeManager, mTrackID, degrees);
        }
    }

    public float rotation() {
        if (mNativeManager > 0) {
            return TrackJni.nRotation(mNativeManager, mTrackID);
        }
        return 0f;
    }

    public void setScale(float scaleX, float scaleY) {
        if (mNativeManager > 0) {
            TrackJni.nSetScale(mNativeManager, mTrackID, scaleX, scaleY);
        }
    }

    public float[] scale() {
        if (mNativeManager > 0) {
            return TrackJni.nScale(mNativeManager, mTrackID);
        }
        return null;
    }

    public SXShape getMaskShape() {
        long nShape = TrackJni.nGetMaskShape(mNativeManager, mTrackID);
        if (nShape != 0) {
            // A new SXShape is built only when none is cached or the native handle has changed.
            // Otherwise the cached object is returned, so repeated calls return the same instance
            // while the mask is unchanged.
            if (mShape == null || mShape.mNativeShape != nShape) {
                mShape = new SXShape(nShape);
            }
            return mShape;
        }
        // A zero handle from the native side means there is no mask, so null is returned.
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        String typeName = null;
        // An unknown type code leaves typeName null, which prints as "null"; a text track prints
        // as Track[type=Text, id=...].
        switch (type()) {
            case SXTrack.SX_TRACK_TYPE_MAIN:
                typeName = "Main";
                break;
            case SXTrack.SX_TRACK_TYPE_MEDIA:
                typeName = "Media";
                break;
            case SXTrack.SX_TRACK_TYPE_STICKER:
                typeName = "Sticker";
                break;
            case SXTrack.SX_TRACK_TYPE_TEXT:
                typeName = "Text";
                break;
            default:
                break;
        }
        return "Track[type="+typeName+", id="+mTrackID+"]";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two tracks with the same ID are equal even if they are different subclasses or come from
        // different managers; a null ID makes equals return false.
        return mTrackID != null && obj instanceof Track && mTrackID.equals(((Track) obj).mTrackID);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the ID alone, and returns 0 when the ID is null.
        return mTrackID != null ? mTrackID.hashCode() : 0;
    }

    public void updateShape() {
        TrackJni.nUpdateShape(mNativeManager, mTrackID);
    }
}
