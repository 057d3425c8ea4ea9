/*
 * Wraps one composite that lives inside a native edit manager, addressed by the manager handle
 * plus a string composite id that is read once at construction. Each query or edit forwards that
 * pair to a static native method. When the manager handle is not positive, getters fall back to
 * null or zero and mutators do nothing, except setDuration, which always forwards. Methods that
 * hand out groups or tracks wrap the native handle they get back. Group, media-track and
 * cloned-track wrappers receive the composite handle from nComposite as their owner handle, while
 * sticker, text, audio, looked-up and hit-tested tracks receive the edit manager handle instead.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;
import com.quaveren.sxedit.util.TextUtils;

public class SXComposite {

    /**
     * Filled from nCompositeId in the constructor and never reassigned, so every native call made
     * by this wrapper targets the same composite.
     */
    private String mCompositeId;

    public String getCompositeId() {
        return mCompositeId;
    }

    /**
     * size of composite resolution
     * @return Size
     */
    public Size getSize() {
        // A manager handle of 0 or less means there is no native state to ask, so null is returned
        // without calling native code.
        if (mNativeManager > 0) {
            // The native array carries width first and height second; a null array also yields
            // null.
            int[] wh = nCompositeSize(mNativeManager, mCompositeId);
            if (wh != null)
                return new Size(wh[0], wh[1]);
        }
        return null;
    }

    /**
     * composite fps
     * @return
     */
    public double getFps() {
        // A result of 0.0 can mean either that there is no manager or that native code reported
        // zero.
        if (mNativeManager > 0) {
            return nFps(mNativeManager, mCompositeId);
        }
        return 0.0;
    }

    /**
     * composite duration, seconds
     * @return
     */
    public double getDuration() {
        if (mNativeManager > 0) {
            return nDuration(mNativeManager, mCompositeId);
        }
        return 0.0;
    }

    /**
     * composite frames
     * @return
     */
    public long getFrames() {
        // Frame count comes from native code as a long; without a manager it is 0.
        if (mNativeManager > 0) {
            return nFrames(mNativeManager, mCompositeId);
        }
        return 0;
    }

    /**
     * composite need seconds to dump
     * @return
     */
    public double getContentMaxTime(boolean excludeAudio) {
        // The excludeAudio flag is passed to native code unchanged; without a manager the result
        // is 0.
        if (mNativeManager > 0) {
            return nContentMaxTime(mNativeManager, mCompositeId, excludeAudio);
        }
        return 0;
    }

    /**
     * get group by id.
     * @param groupId
     * @return
     */
    public SXTrackGroup getGroup(String groupId) {
        if (mNativeManager > 0) {
            // An unknown groupId shows up as a non-positive handle here and leads to null.
            long handle = nGroup(mNativeManager, mCompositeId, groupId);
            long mngHandle = nComposite(mNativeManager, mCompositeId);
            // Both the group handle and the composite handle must be positive; the composite
            // handle becomes the wrapper's owner handle, with owner type Composite.
            if (handle > 0 && mngHandle > 0) {
                return new SXTrackGroup(handle, mngHandle, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    /**
     * add a group to composite.
     * @return
     */
    public SXTrackGroup addNewGroup() {
        if (mNativeManager > 0) {
            // The group is created by this native call; the composite handle is fetched afterwards
            // only to serve as the wrapper's owner.
            long group = nAddNewGroup(mNativeManager, mCompositeId);
            long mngHandle = nComposite(mNativeManager, mCompositeId);
            if (group > 0 && mngHandle > 0) {
                return new SXTrackGroup(group, mngHandle, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }


    /**
     * add a group to composite at index.
     * @param index
     * @return
     */
    public SXTrackGroup addNewGroupAt(int index) {
        if (mNativeManager > 0) {
            // The index goes to native code unchanged; any range rule is applied there.
            long group = nAddGroupAt(mNativeManager, mCompositeId, index);
            long mngHandle = nComposite(mNativeManager, mCompositeId);
            if (group > 0 && mngHandle > 0) {
                return new SXTrackGroup(group, mngHandle, SXTrackGroup.SXGroupOwnType.Composite);
            }
        }
        return null;
    }

    /**
     * delete a group.
     * @param groupId
     */
    public void deleteGroup(String groupId) {
        if (mNativeManager > 0) {
            // Without a manager this does nothing, so the caller gets no sign that no group was
            // deleted.
            nDeleteGroup(mNativeManager, mCompositeId, groupId);
        }
    }

    /**
     * groups owned by composite.
     * @return
     */
    public SXTrackGroup[] groups() {
        if (mNativeManager > 0) {
            // Each handle in the returned array is wrapped in order; a null array yields null, and
            // an empty array yields an empty wrapper array.
            long[] groups = nGroups(mNativeManager, mCompositeId);
            long mngHandle = nComposite(mNativeManager, mCompositeId);
            if (groups != null) {
                SXTrackGroup[] gs = new SXTrackGroup[groups.length];
                // All wrappers share the one composite handle fetched above; for example, three
                // native handles give three wrappers in the same order.
                for (int i = 0; i < groups.length; ++i) {
                    gs[i] = new SXTrackGroup(groups[i], mngHandle, SXTrackGroup.SXGroupOwnType.Composite);
                }
                return gs;
            }
        }
        return null;
    }

    /**
     * move group to target index.
     * @param groupId
     * @param index
     */
    public void moveGroupTo(String groupId, int index) {
        if (mNativeManager > 0) {
            // Moves the group identified by groupId to the given index; nothing happens without a
            // manager.
            nMoveGroupTo(mNativeManager, mCompositeId, groupId, index);
        }
    }

    /**
     * create a media track from media path.
     * @param path
     * @return
     */
    public SXMediaTrack createMediaTrack(String path) {
        // A path rejected by TextUtils.isEmpty skips native code entirely and yields null.
        if (mNativeManager > 0 && !TextUtils.isEmpty(path)) {
            long track = nCreateMediaTrack(mNativeManager, mCompositeId, path);
            long mngHandle = nComposite(mNativeManager, mCompositeId);
            // Only the track handle is checked; the composite handle is passed to the wrapper as
            // it is.
            if (track > 0) {
                return new SXMediaTrack(track, mngHandle, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXStickerTrack createStickerTrack(String imagePath, double duration) {
        // The duration is forwarded with the image path; the wrapper gets the edit manager handle
        // as its second argument.
        if (mNativeManager > 0 && !TextUtils.isEmpty(imagePath)) {
            long track = nCreateStickerTrack(mNativeManager, mCompositeId, imagePath, duration);
            if (track > 0) {
                return new SXStickerTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXTextTrack createTextTrack(double duration) {
        // Text tracks need no path, so only the manager handle is checked before the native call.
        if (mNativeManager > 0) {
            long track = nCreateTextTrack(mNativeManager, mCompositeId, duration);
            if (track > 0) {
                return new SXTextTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXAudioTrack createAudioTrack(String audioPath, double duration) {
        // An audio path rejected by TextUtils.isEmpty yields null without any native call.
        if (mNativeManager > 0 && !TextUtils.isEmpty(audioPath)) {
            long track = nCreateAudioTrack(mNativeManager, mCompositeId, audioPath, duration);
            if (track > 0) {
                return new SXAudioTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public void deleteTrack(String trackId) {
        // An id rejected by TextUtils.isEmpty, or a missing manager, makes this a no-op.
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            nDeleteTrack(mNativeManager, mCompositeId, trackId);
        }
    }

    public SXTrack cloneTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            // The clone is made natively first; SXTrack.createNewTrack then builds the wrapper
            // from the new handle.
            long track = nCloneTrack(mNativeManager, mCompositeId, trackId);
            long mngHandle = nComposite(mNativeManager, mCompositeId);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mngHandle, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXTrack getTrack(String trackId) {
        if (mNativeManager > 0 && !TextUtils.isEmpty(trackId)) {
            // Looks up an existing track by id; a non-positive handle means it was not found, and
            // null is returned.
            long track = nTrack(mNativeManager, mCompositeId, trackId);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }


    /**
     * get the track hitted by point in composite content perspective.
     * @param point
     * @return
     */
    public SXTrack hitTest(PointF point) {
        if (mNativeManager > 0) {
            // The point's fields are read directly, so a null point throws NullPointerException,
            // but only when a manager is present.
            long track = nHitTest(mNativeManager, mCompositeId, point.x, point.y);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }

    public SXTrack hitTest(PointF point, int trackType) {
        if (mNativeManager > 0) {
            // Same as the two-argument hitTest, but also passes trackType to the five-argument
            // native overload.
            long track = nHitTest(mNativeManager, mCompositeId, point.x, point.y, trackType);
            if (track > 0) {
                return SXTrack.createNewTrack(track, mNativeManager, SXTrack.SXTrackOwnerType.Composite);
            }
        }
        return null;
    }


    /**
     * Only the id is kept from the composite handle; later calls that need a composite handle
     * resolve it again through nComposite.
     */
    SXComposite(long composite, long editManager) {
        mCompositeId = nCompositeId(composite);
        mNativeManager = editManager;
    }

    /**
     * The default of 0 marks an unbound wrapper; the guarded methods test for a value greater than
     * 0.
     */
    private long mNativeManager = 0;

    public long getNativeEditManager() {
        return mNativeManager;
    }

    public void setDuration(double duration) {
        // Unlike the other mutators, this forwards to native code without checking the manager
        // handle.
        nSetDuration(mNativeManager, mCompositeId, duration);
    }

    //-----------------------------------------------------------
    //---------------------- native methods ---------------------
    //-----------------------------------------------------------

    static native long nEditManager(long composite);

    /**
     * Resolves the current composite handle from the manager and id; the methods above use it as
     * the owner handle for group wrappers and for media and cloned tracks.
     */
    static native long nComposite(long editManager, String compoId);

    /**
     * Called only by the constructor, to turn a composite handle into the id that every other call
     * uses.
     */
    static native String nCompositeId(long composite);

    static native int[] nCompositeSize(long editManager, String compoId);

    static native double nFps(long editManager, String compoId);

    static native double nDuration(long editManager, String compoId);

    static native long nFrames(long editManager, String compoId);

    static native double nContentMaxTime(long editManager, String compoId, boolean excludeAudio);

    static native long nGroup(long editManager, String compoId, String groupId);

    static native long nAddNewGroup(long editManager, String compoId);

    static native long nAddGroupAt(long editManager, String compoId, int index);

    static native void nDeleteGroup(long editManager, String compoId, String groupId);

    static native void nMoveGroupTo(long editManager, String compoId, String groupId, int index);

    static native long[] nGroups(long editManager, String compoId);

    static native long nCreateMediaTrack(long editManager, String compoId, String path);

    static native long nCreateStickerTrack(long editManager, String compoId, String path, double duration);

    static native long nCreateTextTrack(long editManager, String compoId, double duration);

    static native long nCreateAudioTrack(long editManager, String compoId, String path, double duration);

    static native void nDeleteTrack(long editManager, String compoId, String trackId);

    static native long nTrack(long editManager, String compoId, String trackId);

    static native long nCloneTrack(long editManager, String compoId, String trackId);

    static native long nHitTest(long editManager, String compoId, float x, float y);

    static native long nHitTest(long editManager, String compoId, float x, float y, int trackType);

    static native void nSetDuration(long editManager, String compoId, double duration);

}
