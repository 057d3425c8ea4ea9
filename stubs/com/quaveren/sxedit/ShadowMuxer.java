/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of Muxer, its .mp4 writer. Init creates the file
 * (handle 0 when it can't); a muxer keeps the video track size, the frame rate the export sets and the count of the
 * frames written to it; release writes the file's header (StubMedia.writeMp4: ftyp + moov with mvhd duration and a
 * video trak with tkhd size and the frames). An unknown handle is ignored.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;
import com.quaveren.sxvideoengine.StubMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@DoNotInstrument
@Implements(Muxer.class)
public class ShadowMuxer {

    /** One muxer: its file, the video track size, the frame rate and the frames. */
    static final class Record {
        final String path;
        int width;
        int height;
        int fps;
        int frames;

        Record(String path) {
            this.path = path;
        }
    }

    @Implementation
    protected static long nInitMuxer(String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return Handles.put(new Record(path));
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static void nAddVideoTrack(long nativeMuxer, int width, int height) {
        Record record = Handles.get(nativeMuxer, Record.class);
        if (record == null) {
            return;
        }
        synchronized (record) {
            record.width = width;
            record.height = height;
        }
    }

    @Implementation
    protected static void nWriteVideoFrame(long nativeMuxer, ByteBuffer buffer, int size, boolean keyFrame,
                                           long pts) {
        Record record = Handles.get(nativeMuxer, Record.class);
        if (record == null) {
            return;
        }
        synchronized (record) {
            record.frames++;
        }
    }

    @Implementation
    protected static void nRelease(long nativeMuxer) {
        Record record = Handles.get(nativeMuxer, Record.class);
        if (record == null) {
            return;
        }
        Handles.remove(nativeMuxer);
        synchronized (record) {
            try {
                StubMedia.writeMp4(new File(record.path), record.width, record.height, record.fps, record.frames,
                        false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
