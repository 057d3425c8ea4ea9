/*
 * Stand-in for the absent native engine: its .mp4 muxer behind FFMuxer. A record per muxer keeps the path, the video
 * size the encoder announced, and the frames, frame rate and audio the engine adds through the muxer handle; release
 * writes the file's header (ftyp + moov: mvhd duration, video tkhd size, a sound track when audio was added), so its
 * length and size can be read back. Encoded samples carry nothing the header needs and are not kept.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(FFMuxer.class)
public class ShadowFFMuxer {

    /** What one muxer has been given. */
    static final class Record {
        final String path;
        volatile int width, height;
        int frames;
        float fps;
        volatile boolean audio;

        Record(String path) {
            this.path = path;
        }

        /** One frame the engine rendered at fps into this muxer's file. */
        synchronized void addFrame(float fps) {
            this.fps = fps;
            frames++;
        }
    }

    /** The record behind an ffmuxer handle, or null. */
    static Record of(long nativeMuxer) {
        return Handles.get(nativeMuxer, Record.class);
    }

    @Implementation
    protected static long nInitMuxer(String path) {
        return Handles.put(new Record(path));
    }

    @Implementation
    protected static void nAddVideoStream(long nativeMuxer, int width, int height) {
        Record record = of(nativeMuxer);
        record.width = width;
        record.height = height;
    }

    @Implementation
    protected static void nAddAudioStream(long nativeMuxer) {
        of(nativeMuxer).audio = true;
    }

    @Implementation
    protected static void nSetHasAudio(long nativeMuxer, boolean hasAudio) {
        of(nativeMuxer).audio = hasAudio;
    }

    @Implementation
    protected static void nRelease(long nativeMuxer) {
        Record record = of(nativeMuxer);
        if (record == null) {
            return;
        }
        Handles.remove(nativeMuxer);
        try {
            synchronized (record) {
                StubMedia.writeMp4(new File(record.path), record.width, record.height, Math.round(record.fps),
                        record.frames, record.audio);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
