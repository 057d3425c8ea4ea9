/*
 * Stand-in for the device's hardware encoder: Robolectric's MediaCodec has no input surface and never ends a
 * surface encoder's stream. This shadow hands out an input Surface and, on signalEndOfInputStream, queues the
 * end-of-stream flag on the input buffer that the codec offered at start, so the EOS output buffer reaches the
 * encoder's callback and the muxer behind it is released. Everything else is Robolectric's ShadowMediaCodec.
 */
package com.quaveren.stub;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaCodec;

@DoNotInstrument
@Implements(MediaCodec.class)
public class ShadowEncoderCodec extends ShadowMediaCodec {

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        native_queueInputBuffer(0, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
