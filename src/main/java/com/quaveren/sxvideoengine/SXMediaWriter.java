/*
 * Drives one recording: setOutputPath opens a muxer, the add-input calls build encoders bound to
 * it, prepare readies them and the input surface, frames are fed or drained, each input is ended
 * with end-of-stream, and awaitEncode waits on the muxer before releasing both encoders.
 */
package com.quaveren.sxvideoengine;

import android.view.Surface;

import java.io.IOException;

public class SXMediaWriter {
    private SXMediaMuxer mMuxer;
    private SXMediaVideoEncoder mVideoEncoder;
    private SXMediaAudioEncoder mAudioEncoder;

    /**
     * A muxer that cannot be opened throws, and no encoder is built on a previous one.
     */
    public void setOutputPath(String path) throws IOException {
        mMuxer = null;
        mMuxer = new SXMediaMuxer(path);
    }

    public void addVideoInput(int fps, int videoWidth, int videoHeight) {
        // Only the first call builds the encoder, bound to the muxer current at that moment, so
        // setOutputPath must come first.
        if (mVideoEncoder == null) {
            mVideoEncoder = new SXMediaVideoEncoder(mMuxer, null, videoWidth, videoHeight, fps);
            mVideoEncoder.setUseRealTime(true);
        }
    }

    public void addAudioInput(int bitRate, int sampleRate, int samplesPerFrame) {
        if (mAudioEncoder == null)
            mAudioEncoder = new SXMediaAudioEncoder(mMuxer, null);
    }

    public void prepare() throws IOException {
        if (mMuxer != null) {
            mMuxer.prepare();
        }
    }

    public Surface getInputSurface() {
        // Null until prepare has created the codec's input surface.
        return mVideoEncoder == null ? null : mVideoEncoder.getSurface();
    }

    public void addVideoFrame() {
        if (mVideoEncoder != null) {
            mVideoEncoder.drain();
        }
    }

    public void stopVideo() {
        if (mVideoEncoder != null) {
            // End of stream is signalled before draining, so a synchronous drain can pull the last
            // buffers.
            mVideoEncoder.signalEndOfInputStream();
            mVideoEncoder.drain();
        }
    }

    public void addAudioFrame(byte[] data, boolean end) {
        if (mAudioEncoder != null)
            mAudioEncoder.writeNewAudioFrame(data, end);
    }

    public void stopAudio() {
        if (mAudioEncoder != null) {
            // A null frame with the end flag set ends the audio stream.
            addAudioFrame(null, true);
        }
    }

    private void awaitEncode() {
        // Encoders are released only after the muxer's wait returns; the fields are cleared so
        // later add calls build new ones.
        mMuxer.awaitEncode();
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    private long getFFMuxer() {
        return mMuxer.getFFMxuer();
    }

}
