/*
 * SXStickerTrack is the track built by SXTrack.newTrack for the sticker type flag. Its resource
 * duration is fixed at 0.0, and its track-animation methods return null or false without native
 * calls, so getTrackAnimations yields null rather than an empty list.
 */
package com.quaveren.sxedit.track;

import com.quaveren.sxedit.effect.SXTrackAnimationEffect;
import com.quaveren.sxedit.track.delegate.SXTrackAnimationDelegate;

import java.util.List;

public class SXStickerTrack extends SXTrack implements SXTrackAnimationDelegate {

    SXStickerTrack(long nativeManager, long nativeTrack){
        super(nativeManager,nativeTrack);
    }
    @Override
    public int type() {
        return SX_TRACK_TYPE_STICKER;
    }

    double resourceDuration(){
        return 0.0;
    }

    @Override
    public SXTrackAnimationEffect addTrackAnimation(String trackAnimationPath) {
        return null;
    }

    @Override
    public boolean removeTrackAnimation(String trackAnimationId) {
        return false;
    }

    @Override
    public List<SXTrackAnimationEffect> getTrackAnimations() {
        return null;
    }
}
