/*
 * Stand-in for the absent native engine: the media facts it reads from files and the .mp4 it leaves. It reads an
 * image's size (PNG or JPEG signature, then BitmapFactory bounds), a .wav header (duration) and an .mp4 header (mvhd
 * duration, video tkhd size, frames from stts over mdhd, a sound track); it writes an .mp4 header (ftyp + moov) with
 * those same boxes, which is what the engine's muxer leaves behind.
 */
package com.quaveren.stub;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class MediaFiles {

    /** What a file holds; durations in microseconds, fps = video samples / video track duration. */
    public static final class Facts {
        public String path;
        public boolean image, video, audio;
        public int width, height;
        public long durationUs;
        public float fps;
    }

    private MediaFiles() {
    }

    /** The facts of an image, .wav or .mp4 file, or null when it is none of these or cannot be read. */
    public static Facts read(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            Facts facts = new Facts();
            facts.path = path;
            if (startsWith(data, 0, new byte[]{(byte) 0x89, 'P', 'N', 'G'})
                    || startsWith(data, 0, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF})) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                facts.image = true;
                facts.width = options.outWidth;
                facts.height = options.outHeight;
                return facts.width > 0 && facts.height > 0 ? facts : null;
            }
            ByteBuffer buf = ByteBuffer.wrap(data);
            if (startsWith(data, 0, "RIFF".getBytes(StandardCharsets.US_ASCII))
                    && startsWith(data, 8, "WAVE".getBytes(StandardCharsets.US_ASCII))) {
                return readWav(buf.order(ByteOrder.LITTLE_ENDIAN), facts);
            }
            readBoxes(buf, 0, data.length, facts, new long[3]);
            return facts.durationUs > 0 && (facts.video || facts.audio) ? facts : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Facts readWav(ByteBuffer buf, Facts facts) {
        int byteRate = 0;
        for (int at = 12; at + 8 <= buf.limit(); ) {
            String id = new String(buf.array(), at, 4, StandardCharsets.US_ASCII);
            int size = buf.getInt(at + 4);
            if (id.equals("fmt ")) {
                byteRate = buf.getInt(at + 16);
            } else if (id.equals("data") && byteRate > 0) {
                facts.audio = true;
                facts.durationUs = size * 1000000L / byteRate;
                return facts.durationUs > 0 ? facts : null;
            }
            at += 8 + size + (size & 1);
        }
        return null;
    }

    /** track = {handler, mdhd timescale, mdhd duration}; handler 'vide' or 'soun' as an int. */
    private static void readBoxes(ByteBuffer buf, int from, int to, Facts facts, long[] track) {
        for (int at = from; at + 8 <= to; ) {
            int size = buf.getInt(at);
            String type = new String(buf.array(), at + 4, 4, StandardCharsets.US_ASCII);
            if (size < 8 || at + size > to) {
                return;
            }
            int body = at + 8;
            boolean v1 = size > 8 && buf.get(body) == 1;
            switch (type) {
                case "moov": case "mdia": case "minf": case "stbl":
                    readBoxes(buf, body, at + size, facts, track);
                    break;
                case "trak":
                    readBoxes(buf, body, at + size, facts, new long[3]);
                    break;
                case "mvhd": {
                    long timescale = buf.getInt(body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                    long duration = v1 ? buf.getLong(body + 24) : buf.getInt(body + 16) & 0xFFFFFFFFL;
                    facts.durationUs = timescale == 0 ? 0 : duration * 1000000 / timescale;
                    break;
                }
                case "tkhd": {
                    int width = buf.getInt(body + (v1 ? 88 : 76)) >>> 16;
                    int height = buf.getInt(body + (v1 ? 92 : 80)) >>> 16;
                    if (width > 0 && height > 0) {
                        facts.width = width;
                        facts.height = height;
                    }
                    break;
                }
                case "mdhd":
                    track[1] = buf.getInt(body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                    track[2] = v1 ? buf.getLong(body + 24) : buf.getInt(body + 16) & 0xFFFFFFFFL;
                    break;
                case "hdlr":
                    track[0] = buf.getInt(body + 8);
                    facts.video |= track[0] == fourCc("vide");
                    facts.audio |= track[0] == fourCc("soun");
                    break;
                case "stts":
                    if (track[0] == fourCc("vide") && track[1] > 0 && track[2] > 0) {
                        long samples = 0;
                        for (int i = 0, n = buf.getInt(body + 4); i < n; i++) {
                            samples += buf.getInt(body + 8 + i * 8) & 0xFFFFFFFFL;
                        }
                        facts.fps = samples * track[1] / (float) track[2];
                    }
                    break;
                default:
                    break;
            }
            at += size;
        }
    }

    /**
     * Writes an .mp4 header: ftyp + moov with a video track of width x height and frames at fps, and a sound track of
     * the same length when audio is true.
     */
    public static void writeMp4(String path, int width, int height, int frames, float fps, boolean audio)
            throws IOException {
        int timescale = Math.round(fps * 1000);
        long durationMs = fps > 0 ? Math.round(frames * 1000.0 / fps) : 0;
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", ints(0, 0, 0, 1000, (int) durationMs, 0x00010000, 0x01000000, 0, 0,
                0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000, 0, 0, 0, 0, 0, 0, audio ? 3 : 2)));
        moov.write(track(1, (int) durationMs, width, height, "vide", timescale, frames * 1000L, frames, 1000));
        if (audio) {
            long samples = durationMs * 44100 / 1000;
            moov.write(track(2, (int) durationMs, 0, 0, "soun", 44100, samples, (int) (samples / 1024), 1024));
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(0);
            file.write(box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), ints(0x200),
                    "isommp42".getBytes(StandardCharsets.US_ASCII))));
            file.write(box("moov", moov.toByteArray()));
        }
    }

    private static byte[] track(int id, int durationMs, int width, int height, String handler, int timescale,
                                long mediaDuration, int samples, int delta) throws IOException {
        byte[] tkhd = box("tkhd", ints(0x00000003, 0, 0, id, 0, durationMs, 0, 0, 0,
                handler.equals("soun") ? 0x01000000 : 0, 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000,
                width << 16, height << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, timescale, (int) mediaDuration, 0x55C40000));
        byte[] hdlr = box("hdlr", concat(ints(0, 0, fourCc(handler), 0, 0, 0), new byte[1]));
        byte[] stbl = box("stbl", box("stts", ints(0, 1, samples, delta)));
        return box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, box("minf", stbl)))));
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(8 + body.length);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        return bytes.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buf = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buf.putInt(value);
        }
        return buf.array();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part);
        }
        return bytes.toByteArray();
    }

    private static int fourCc(String type) {
        return ByteBuffer.wrap(type.getBytes(StandardCharsets.US_ASCII)).getInt();
    }

    private static boolean startsWith(byte[] data, int at, byte[] prefix) {
        if (data.length < at + prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[at + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
