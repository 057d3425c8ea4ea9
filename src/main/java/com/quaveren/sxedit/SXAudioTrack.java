/*
 * Exposes the audio settings of one track held by the native edit manager: fade-in and fade-out
 * durations, volume, speed and pitch, plus the track's source resource. Each setter and getter
 * passes the manager handle, the owner type's int value and the track id to a static native call.
 * No value is cached on the Java side, so every read reflects the current native state. The
 * constructor tags the instance as an audio track after the base class has stored the handle, id
 * and owner type that every later call uses.
 */
package com.quaveren.sxedit;

public class SXAudioTrack extends SXTrack{

    public SXAudioTrack(long trackId, long nEditManager, SXTrack.SXTrackOwnerType ownType){
        super(trackId, nEditManager, ownType);
        // This is set after super() because the base constructor runs first; from here on, any
        // code that branches on mTrackType sees the audio type.
        mTrackType = SX_TRACK_TYPE_AUDIO;
    }
    /**
     * 设置裁剪后的音频淡入时长
     * @param fadeIn 音频淡入时长
     */
    public void setFadeInDuration(double fadeIn){
        // The value goes straight to native with no range check on the Java side; the same holds
        // for every setter below.
        nSetFadeInDuration(mNativeManager, mOwnType.value, mTrackID, fadeIn);
    }
    /**
     * 设置裁剪后的音频淡出时长
     * @param fadeOut 音频淡出时长
     */
    public void setFadeOutDuration(double fadeOut){
        nSetFadeOutDuration(mNativeManager, mOwnType.value, mTrackID, fadeOut);
    }
    /**
     * 设置音频音量
     * @param volume 音频音量
     */
    public void setVolume(float volume){
        nSetVolume(mNativeManager, mOwnType.value, mTrackID, volume);
    }
    /**
     * 设置音频速度
     * @param speed 音频速度
     */
    public void setSpeed(float speed){
        nSetSpeed(mNativeManager, mOwnType.value, mTrackID, speed);
    }
    /**
     * 设置音频声调
     * @param pitch 音频声调
     */
    public void setPitch(float pitch){
        nSetPitch(mNativeManager, mOwnType.value, mTrackID, pitch);
    }
    /**
     * 获取音频淡入时长
     * @return 返回音频淡入时长
     */
    public double getFadeInDuration(){
        return nFadeInDuration(mNativeManager, mOwnType.value, mTrackID);
    }
    /**
     * 获取音频淡出时长
     * @return 返回音频淡出时长
     */
    public double getFadeOutDuration(){
        return nFadeOutDuration(mNativeManager, mOwnType.value, mTrackID);
    }
    /**
     * 获取音频音量
     * @return 返回音频音量
     */
    public float getVolume(){
        return nVolume(mNativeManager, mOwnType.value, mTrackID);
    }
    /**
     * 获取音频速度
     * @return 返回音频速度
     */
    public float getSpeed(){
        return nSpeed(mNativeManager, mOwnType.value, mTrackID);
    }
    /**
     * 获取音频声调
     * @return 返回音频声调
     */
    public float getPitch(){
        return nPitch(mNativeManager, mOwnType.value, mTrackID);
    }

    /**
     * 获取音频资源
     * @return 返回音频资源
     */
    public SXResource getResource(){
        // The native call returns a raw resource pointer, and a zero result is still wrapped, so
        // callers can test the returned object with isValid().
        long nativeResource = nResource(mNativeManager, mOwnType.value, mTrackID);
        return new SXResource(nativeResource);
    }

    /**
     * Every native function here takes the same leading triple: manager handle, owner type value
     * and track id, which together locate the track inside the native manager.
     */
    static native void nSetFadeInDuration(long nEditManager, int type, String trackId,  double fadeIn);

    static native void nSetFadeOutDuration(long nEditManager, int type, String trackId,  double fadeOut);

    static native void nSetVolume(long nEditManager, int type, String trackId,  float volume) ;

    static native void nSetSpeed(long nEditManager, int type, String trackId,  float speed);

    static native void nSetPitch(long nEditManager, int type, String trackId,  float pitch);

    static native double nFadeInDuration(long nEditManager, int type, String trackId);

    static native double nFadeOutDuration(long nEditManager, int type, String trackId);

    static native float nVolume(long nEditManager, int type, String trackId);

    static native float nSpeed(long nEditManager, int type, String trackId);

    static native float nPitch(long nEditManager, int type, String trackId);

    static native long nResource(long nEditManager, int type, String trackId);
}
