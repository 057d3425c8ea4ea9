/*
 * A Java-side mirror of one native audio item, found by a manager handle plus an audio id. The
 * constructor fills an AudioInfo from native, and getters then read only that cached copy. Each
 * setter writes the cache first and then pushes the one value to native, so both sides agree
 * without a refetch. setSpeed is the exception: it refetches the whole record afterwards. Duration
 * is not stored but derived from the in and out points.
 */
package com.quaveren.sxedit.internal;

public class AudioItem {
    private String audioId;
    private AudioInfo audioInfo;

    private long mNativeManager;

    public AudioItem(long nativeManager, String audioId) {
        mNativeManager = nativeManager;
        this.audioId = audioId;
        audioInfo = new AudioInfo();
        // The cache must be filled here because every getter reads audioInfo and never calls
        // native.
        AudioItemJni.nGetAudioInfo(mNativeManager, audioId, audioInfo);
    }

    public String getAudioId() {
        return audioId;
    }

    public String getFilePath() {
        return audioInfo.filePath;
    }

    public float getDuration() {
        // Derived as the span between the points, for example inPoint 2 and outPoint 7 give 5.
        // setInPoint moves only inPoint, so changing it from 2 to 4 shrinks this to 3.
        return audioInfo.outPoint - audioInfo.inPoint;
    }

    public void setDuration(float duration) {
        // The in point stays fixed and the out point moves, for example inPoint 2 with duration 3
        // gives outPoint 5. The native side receives the duration, not the new out point.
        audioInfo.outPoint = audioInfo.inPoint + duration;
        AudioItemJni.nSetDuration(mNativeManager, audioId, duration);
    }

    public float getResourceDuration() {
        return audioInfo.resourceDuration;
    }

    public float getStartTime() {
        return audioInfo.startTime;
    }

    public void setStartTime(float startTime) {
        audioInfo.startTime = startTime;
        AudioItemJni.nSetStartTime(mNativeManager, audioId, startTime);
    }

    public float getInPoint() {
        return audioInfo.inPoint;
    }

    public void setInPoint(float inPoint) {
        audioInfo.inPoint = inPoint;
        AudioItemJni.nSetInPoint(mNativeManager, audioId, inPoint);
    }

    public float getGain() {
        return audioInfo.gain;
    }

    public void setGain(float gain) {
        audioInfo.gain = gain;
        AudioItemJni.nSetGain(mNativeManager, audioId, gain);
    }

    public float getFadeIn() {
        return audioInfo.fadeIn;
    }

    public void setFadeIn(float fadeIn) {
        audioInfo.fadeIn = fadeIn;
        AudioItemJni.nSetFadeIn(mNativeManager, audioId, fadeIn);
    }

    public float getFadeOut() {
        return audioInfo.fadeOut;
    }

    public void setFadeOut(float fadeOut) {
        audioInfo.fadeOut = fadeOut;
        AudioItemJni.nSetFadeOut(mNativeManager, audioId, fadeOut);
    }

    public float getSpeed() {
        return audioInfo.speed;
    }

    public void setSpeed(float speed) {
        audioInfo.speed = speed;
        AudioItemJni.nSetSpeed(mNativeManager, audioId, speed);
        // Reloads every cached field from native after the speed change, so values the native side
        // recomputes replace the local ones. This includes the speed just written.
        updateInfo();
    }

    public float getPitch() {
        return audioInfo.pitch;
    }

    public void setPitch(float pitch) {
        audioInfo.pitch = pitch;
        AudioItemJni.nSetPitch(mNativeManager, audioId, pitch);
    }

    /**
     * Overwrites the whole cached record in place. Any local values not yet sent to native are
     * replaced.
     */
    public void updateInfo() {
        AudioItemJni.nGetAudioInfo(mNativeManager, audioId, audioInfo);
    }

    /**
     * Filled in place by nGetAudioInfo. Its field names and types form the shape the native side
     * writes into.
     */
    static class AudioInfo {
        String filePath;
        float resourceDuration;
        float startTime;
        float inPoint;
        float outPoint;

        float gain;

        float fadeIn;

        float fadeOut;

        float speed;

        float pitch;

        boolean loop;

        /**
         * Fields keep Java defaults until the native call fills them.
         */
        AudioInfo() {

        }
    }
}
