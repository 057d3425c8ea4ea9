/*
 * Declares the static native entry points that EditManager calls, each with a long handle as the
 * first argument. nSetupContext is the one that takes the options handle and returns the manager
 * handle that every other call uses. Groups and tracks come back as native pointers, while audio
 * tracks come back as string ids.
 */
package com.quaveren.sxedit.internal;

import android.view.Surface;

class EditManagerJni {
    /**
     * Returns width at index 0 and height at index 1, as getSize reads it.
     */
    static native int[] nGetSize(long manager);

    static native int nGetFps(long mNativeManager);

    /**
     * The group and track calls return native pointers, which callers treat as absent when the
     * value is not positive.
     */
    static native long nMainGroup(long manager);
    static native long nGroup(long manager, String groupId);
    static native long nAddNewGroup(long manager);
    static native long nInsertGroupAt(long editManager, int index);
    static native void nRemoveGroup(long mNativeManager, String id);
    static native long[] nGroups(long manager);
    static native long nCreateMediaTrack(long manager, String source);
    static native long nCreateStickerTrack(long mNativeManager, String source, double duration);
    static native long nCreateTextTrack(long mNativeManager, double duration);
    static native void nRemoveTrack(long manager, String trackId, boolean removeFromGroup);
    static native long nCloneTrack(long mNativeManager, String trackId);

    static native double nEditDuration(long manager);

    //设置背景颜色
    static native void nSetBackgroundColor(long nativeManager, float red, float green, float blue);
    static native int nSetBackground(long nativeManager, String resourcePath);
    static native void nRemoveBackground(long nativeManager);

    /**
     * The second overload also takes a track type code and passes it through unchanged.
     */
    static native long nHitPoint(long nativeManager, float x, float y);
    static native long nHitPoint(long nativeManager, float x, float y, int trackType);

    static native long nDuration(long manager);

    static native boolean nResetEditSize(long manager, int width, int height, boolean reRender);

    static native long nSetupContext(long mNativeOptions);

    static native void nSetSurface(long manager, Surface surface, int width, int height);

    /**
     * Returns the index of the frame drawn. increase advances the play position.
     */
    static native long nRenderFrame(long manager, boolean increase);

    /**
     * Takes the position that seek queued.
     */
    static native boolean nSetCurrentTime(long manager, double startOffset);

    static native void nPlayerStopped(long manager);

    /**
     * The audio calls use string track ids instead of pointers. Callers treat a null or empty id
     * as failure.
     */
    static native String nCreateAudioTrack(long manager, String audioPath, double startOffset);

    static native boolean nHasAudioTrack(long manager, String id);

    static native void nDeleteAudio(long manager, String id);

    static native String nCloneAudioTrack(long mNativeManager, String id);

    static native String nSplitAudioTrack(long mNativeManager, String id, double second);

    static native String[] nGetAudioTracks(long mNativeManager);

    static native void nSurfaceChanged(long manager);



}
