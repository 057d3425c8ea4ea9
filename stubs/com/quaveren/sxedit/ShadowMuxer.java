/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of Muxer, its .mp4 writer. A muxer keeps the
 * video track size and the count and times of the frames written to it; release writes the file's header
 * (StubMedia.writeMp4: ftyp + moov with mvhd duration and a video trak with tkhd size and the frames), at the frame
 * rate the frames' mean spacing gives.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;
import com.quaveren.sxvideoengine.StubMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@DoNotInstrument
@Implements(Muxer.class)
public class ShadowMuxer {

    /** One muxer: its file, the video track size, the frames and their times in microseconds. */
    static final class Record {
        final String path;
        int width;
        int height;
        int frames;
        long firstPtsUs;
        long lastPtsUs;

        Record(String path) {
            this.path = path;
        }
    }

    @Implementation
    protected static long nInitMuxer(String path) {
        return Handles.put(new Record(path));
    }

    @Implementation
    protected static void nAddVideoTrack(long nativeMuxer, int width, int height) {
        Record record = Handles.get(nativeMuxer, Record.class);
        synchronized (record) {
            record.width = width;
            record.height = height;
        }
    }

    @Implementation
    protected static void nWriteVideoFrame(long nativeMuxer, ByteBuffer buffer, int size, boolean keyFrame,
                                           long pts) {
        Record record = Handles.get(nativeMuxer, Record.class);
        synchronized (record) {
            if (record.frames++ == 0) {
                record.firstPtsUs = pts;
            }
            record.lastPtsUs = pts;
        }
    }

    @Implementation
    protected static void nRelease(long nativeMuxer) {
        Record record = Handles.get(nativeMuxer, Record.class);
        Handles.remove(nativeMuxer);
        synchronized (record) {
            int fps = record.frames < 2 ? 0
                    : (int) Math.round((record.frames - 1) * 1e6 / (record.lastPtsUs - record.firstPtsUs));
            try {
                StubMedia.writeMp4(new File(record.path), record.width, record.height, fps, record.frames, false);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
