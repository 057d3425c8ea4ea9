/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of Muxer, its .mp4 writer. A muxer keeps the
 * video track size and the frames written to it; release writes the file: ftyp, mdat with the frames, and moov with
 * mvhd (duration), one video trak with tkhd (size), mdhd, a "vide" hdlr and the frames' count and spacing (stts).
 * A frame lasts the mean spacing of the frames' times; the duration ends one such interval after the last frame.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@DoNotInstrument
@Implements(Muxer.class)
public class ShadowMuxer {
    /** Ticks per second of the movie and the track. */
    private static final int TIMESCALE = 90000;

    /** One muxer: its file, the video track size, the frames and their times in microseconds. */
    static final class Record {
        final String path;
        int width;
        int height;
        int frames;
        long firstPtsUs;
        long lastPtsUs;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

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
        byte[] frame = new byte[size];
        buffer.duplicate().get(frame);
        synchronized (record) {
            if (record.frames++ == 0) {
                record.firstPtsUs = pts;
            }
            record.lastPtsUs = pts;
            record.data.write(frame, 0, size);
        }
    }

    @Implementation
    protected static void nRelease(long nativeMuxer) {
        Record record = Handles.get(nativeMuxer, Record.class);
        Handles.remove(nativeMuxer);
        synchronized (record) {
            double intervalUs = record.frames < 2 ? 0
                    : (record.lastPtsUs - record.firstPtsUs) / (double) (record.frames - 1);
            int duration = ticks(record.frames == 0 ? 0 : record.lastPtsUs + intervalUs);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(record.path))) {
                out.write(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 0, 2, 0},
                        "isomavc1mp41".getBytes(StandardCharsets.US_ASCII)));
                out.write(box("mdat", record.data.toByteArray()));
                out.write(box("moov", mvhd(duration), box("trak", tkhd(duration, record.width, record.height),
                        box("mdia", mdhd(duration), hdlr(), box("minf", box("stbl",
                                stts(record.frames, ticks(intervalUs))))))));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static byte[] mvhd(int duration) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);                // version 0, flags
        out.writeLong(0);               // creation, modification time
        out.writeInt(TIMESCALE);
        out.writeInt(duration);
        out.writeInt(0x00010000);       // rate 1.0
        out.writeShort(0x0100);         // volume 1.0
        out.write(new byte[10]);
        writeMatrix(out);
        out.write(new byte[24]);
        out.writeInt(2);                // next track id
        return box("mvhd", bytes.toByteArray());
    }

    private static byte[] tkhd(int duration, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(3);                // version 0, flags: enabled, in movie
        out.writeLong(0);               // creation, modification time
        out.writeInt(1);                // track id
        out.writeInt(0);
        out.writeInt(duration);
        out.write(new byte[8]);
        out.writeLong(0);               // layer, alternate group, volume, reserved
        writeMatrix(out);
        out.writeInt(width << 16);      // 16.16 fixed point
        out.writeInt(height << 16);
        return box("tkhd", bytes.toByteArray());
    }

    private static byte[] mdhd(int duration) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeLong(0);
        out.writeInt(TIMESCALE);
        out.writeInt(duration);
        out.writeShort(0x55c4);         // language "und"
        out.writeShort(0);
        return box("mdhd", bytes.toByteArray());
    }

    private static byte[] hdlr() throws IOException {
        return box("hdlr", new byte[8], "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                "VideoHandler\0".getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] stts(int frames, int delta) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(1);                // one entry: every frame lasts delta
        out.writeInt(frames);
        out.writeInt(delta);
        return box("stts", bytes.toByteArray());
    }

    private static int ticks(double us) {
        return (int) Math.round(us * TIMESCALE / 1e6);
    }

    private static void writeMatrix(DataOutputStream out) throws IOException {
        int[] identity = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : identity) {
            out.writeInt(value);
        }
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(size);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : parts) {
            out.write(part);
        }
        return bytes.toByteArray();
    }
}
