package com.quaveren.sxedit;

//audio item結構
public class SXAudioItem {
    private String audioId;
    private String filePath;
    private float resourceDuration;
    private float startTime;
    private float inPoint;
    private float gain;      //音量大小
    private float fadeInd;   //淡入時間
    private float fadeOut;   //淡出時間
    private float speed;     //速度
    private boolean loop;    //是否循環

    private long mNativeManager;

    /**
     * Keeps the native handle and id exactly as passed. Every other field starts at the Java
     * default, so speed and gain read 0 and filePath reads null until they are set.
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

    /**
     * Setters only store the value and check no range, so a negative time or a zero speed is kept
     * as given.
     */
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
