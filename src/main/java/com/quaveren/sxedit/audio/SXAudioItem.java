/*
 * A plain holder for one audio clip's id, timing (start time, in point), gain, fades, speed and
 * loop flag, with a native manager handle supplied at construction. Setters only assign fields and
 * nothing here calls native code. Fields without a setter keep Java defaults, so filePath stays
 * null and resourceDuration stays 0.
 */
package com.quaveren.sxedit.audio;

public class SXAudioItem {
    private String audioId;
    private String filePath;
    private float resourceDuration;
    private float startTime;
    private float inPoint;

    private float gain;

    private float fadeInd;

    private float fadeOut;

    private float speed;

    private boolean loop;

    private long mNativeManager;

    /**
     * Only the manager handle and id are set; every float field starts at 0 and loop at false
     * until its setter runs.
     */
    public SXAudioItem(long nativeManager, String audioId) {
        mNativeManager = nativeManager;
        this.audioId = audioId;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getFilePath() {
        return filePath;
    }

    public float getResourceDuration() {
        return resourceDuration;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getInPoint() {
        return inPoint;
    }

    public void setInPoint(float inPoint) {
        this.inPoint = inPoint;
    }

    public float getGain() {
        return gain;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public float getFadeInd() {
        return fadeInd;
    }

    public void setFadeInd(float fadeInd) {
        this.fadeInd = fadeInd;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(float fadeOut) {
        this.fadeOut = fadeOut;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
