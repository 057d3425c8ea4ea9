/*
 * Native entry points for audio items, each addressed by a manager handle and an audio id. The
 * setters push a single value. nGetAudioInfo writes a whole record into a caller-supplied
 * AudioInfo. The class is package-private, so only code in this package, such as AudioItem, calls
 * it.
 */
package com.quaveren.sxedit.internal;

class AudioItemJni {
    static native void nGetAudioInfo(long nativeManager, String audioId, AudioItem.AudioInfo audioInfo);

    static native void nSetDuration(long nativeManager, String audioId, float duration);

    static native void nSetStartTime(long nativeManager, String audioId, float startTime);

    static native void nSetInPoint(long nativeManager, String audioId, float inPoint);

    static native void nSetGain(long nativeManager, String audioId, float gain);

    static native void nSetFadeIn(long nativeManager, String audioId, float fadeIn);

    static native void nSetFadeOut(long nativeManager, String audioId, float fadeOut);

    static native void nSetSpeed(long nativeManager, String audioId, float speed);

    static native void nSetPitch(long nativeManager, String audioId, float pitch);

}
