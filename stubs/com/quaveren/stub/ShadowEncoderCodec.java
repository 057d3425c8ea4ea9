/*
 * Stand-in for the device's hardware encoder: Robolectric's MediaCodec has no input surface and never ends a
 * surface encoder's stream. This shadow hands out an input Surface and, on signalEndOfInputStream, queues the
 * end-of-stream flag on the input buffer that the codec offered at start, so the EOS output buffer reaches the
 * encoder's callback and the muxer behind it is released. Like a device's video encoder, a surface encoder first
 * emits its codec-config buffer (SPS/PPS) once started; it uses an output buffer of its own, so input buffer 0 stays
 * with the client for the EOS. Everything else is Robolectric's ShadowMediaCodec.
 */
package com.quaveren.stub;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(MediaCodec.class)
public class ShadowEncoderCodec extends ShadowMediaCodec {
    /** An Annex-B SPS and PPS of a baseline stream. */
    private static final byte[] CODEC_CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1F, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C};
    private static final int CODEC_CONFIG_BUFFER = 1;

    private boolean mSurfaceInput;

    @Implementation
    protected Surface createInputSurface() {
        mSurfaceInput = true;
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    @Override
    protected void native_start() {
        super.native_start();
        if (mSurfaceInput) {
            ByteBuffer[] inputs = ReflectionHelpers.getField(this, "inputBuffers");
            inputs[CODEC_CONFIG_BUFFER].clear();
            inputs[CODEC_CONFIG_BUFFER].put(CODEC_CONFIG);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, CODEC_CONFIG.length, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            ReflectionHelpers.callInstanceMethod(ShadowMediaCodec.class, this, "makeOutputBufferAvailable",
                    ClassParameter.from(int.class, CODEC_CONFIG_BUFFER),
                    ClassParameter.from(MediaCodec.BufferInfo.class, info));
        }
    }

    @Implementation
    protected void signalEndOfInputStream() {
        native_queueInputBuffer(0, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
