/*
 * Stand-in for the device's hardware encoder: Robolectric's MediaCodec has no input surface and never ends a
 * surface encoder's stream. This shadow hands out an input Surface and, on signalEndOfInputStream, queues the
 * end-of-stream flag on the input buffer that the codec offered at start, so the EOS output buffer reaches the
 * encoder's callback and the muxer behind it is released. Like a device's video encoder, a surface encoder first
 * emits its codec-config buffer (SPS/PPS) once started; it uses an output buffer of its own, so input buffer 0 stays
 * with the client for the EOS. Everything else is Robolectric's ShadowMediaCodec.
 * Frames, as on a device: a frame drawn into the input surface (queueInputFrame, called by the EGL window-surface
 * stand-in ShadowWindowEGL14 on eglSwapBuffers) is queued with its time on the next input buffer the codec offers
 * (0 at start, then each one whose output is released), in order with the end of stream; its data is the time, and
 * it is a key frame when KEY_I_FRAME_INTERVAL is 0, and the first one. A decoder configured with an output Surface
 * posts onFrameAvailable to that Surface's SurfaceTexture when it releases an output buffer with render true.
 */
package com.quaveren.stub;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(MediaCodec.class)
public class ShadowEncoderCodec extends ShadowMediaCodec {
    /** An Annex-B SPS and PPS of a baseline stream. */
    private static final byte[] CODEC_CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1F, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C};
    private static final int CODEC_CONFIG_BUFFER = 1;
    private static final long END_OF_STREAM = Long.MIN_VALUE;
    private static final Map<Surface, ShadowEncoderCodec> sInputSurfaces =
            Collections.synchronizedMap(new WeakHashMap<>());

    private boolean mSurfaceInput;
    // Times in µs of frames drawn into the input surface, then END_OF_STREAM, not yet queued; the input buffers
    // offered and not yet queued.
    private final ArrayDeque<Long> mInputFrames = new ArrayDeque<>();
    private final ArrayDeque<Integer> mFreeInputs = new ArrayDeque<>(Collections.singletonList(0));
    private boolean mAllKeyFrames;
    private boolean mFrameQueued;
    private Surface mOutputSurface;

    @Resetter
    public static void reset() {
        sInputSurfaces.clear();
        clearCodecs();
    }

    @Implementation
    protected Surface createInputSurface() {
        mSurfaceInput = true;
        Surface surface = new Surface(new SurfaceTexture(0));
        sInputSurfaces.put(surface, this);
        return surface;
    }

    @Implementation
    @Override
    protected void native_start() {
        super.native_start();
        if (mSurfaceInput) {
            ByteBuffer[] inputs = ReflectionHelpers.getField(this, "inputBuffers");
            inputs[CODEC_CONFIG_BUFFER].clear();
            // These codec-config bytes are fixed whatever width, height or profile was configured,
            // whereas a device's encoder derives its SPS and PPS from the configured format.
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
        queueInput(END_OF_STREAM);
    }

    /** A frame drawn into an encoder's input surface, with its time in nanoseconds. */
    public static void queueInputFrame(Surface surface, long timeNs) {
        ShadowEncoderCodec codec = sInputSurfaces.get(surface);
        if (codec != null) {
            codec.queueInput(timeNs / 1000);
        }
    }

    private synchronized void queueInput(long timeUs) {
        mInputFrames.add(timeUs);
        drainInput();
    }

    private void drainInput() {
        if (mFreeInputs.isEmpty() || mInputFrames.isEmpty()) {
            return;
        }
        int index = mFreeInputs.poll();
        long timeUs = mInputFrames.poll();
        if (timeUs == END_OF_STREAM) {
            native_queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        // Only the first frame is a key frame unless KEY_I_FRAME_INTERVAL is 0; a device's encoder
        // given a positive interval also emits a key frame roughly every that many seconds.
        int flags = mAllKeyFrames || !mFrameQueued ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        mFrameQueued = true;
        getBuffer(true, index).putLong(0, timeUs);
        native_queueInputBuffer(index, 0, Long.BYTES, timeUs, flags);
    }

    @Implementation(minSdk = 27)
    @Override
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        mOutputSurface = surface;
        int interval = Arrays.asList(keys).indexOf(MediaFormat.KEY_I_FRAME_INTERVAL);
        mAllKeyFrames = interval >= 0 && ((Number) values[interval]).floatValue() == 0;
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
    }

    @Implementation
    @Override
    protected synchronized void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        // The codec-config buffer's index stays the codec's (getBuffer gives null): no frame goes there.
        if (mSurfaceInput && getBuffer(true, index) != null) {
            mFreeInputs.add(index);
            drainInput();
        }
        if (render && mOutputSurface != null) {
            SurfaceTexture texture = Shadow.<ShadowSurface>extract(mOutputSurface).getSurfaceTexture();
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        }
    }
}
