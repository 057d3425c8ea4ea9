/*
 * Stand-in for the absent native engine: the preview player's own natives. Extra audio tracks join the player's set
 * once each.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXTemplatePlayer.class)
public class ShadowSXTemplatePlayer {

    @Implementation
    protected static boolean nAddAudioTrack(long nativePlayer, long nativeAudioTrack) {
        PlayerState state = Handles.get(nativePlayer, PlayerState.class);
        return state != null && ShadowAudioTrack.of(nativeAudioTrack) != null
                && state.audioTracks.add(nativeAudioTrack);
    }

    @Implementation
    protected static boolean nRemoveAudioTrack(long nativePlayer, long nativeAudioTrack) {
        PlayerState state = Handles.get(nativePlayer, PlayerState.class);
        return state != null && state.audioTracks.remove(nativeAudioTrack);
    }
}
