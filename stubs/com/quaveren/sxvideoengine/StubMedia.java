/*
 * Stand-in for the absent native engine: the media facts it reads from files. Images by signature (PNG, JPEG, GIF,
 * WebP, BMP), then BitmapFactory bounds; .mp4 from its header (mvhd timescale and duration; per track the handler,
 * tkhd size, mdhd timescale and duration, stts sample count: fps = samples / track seconds); .wav from its RIFF
 * header. writeMp4 writes such a header (ftyp + moov, no media data), writeWav a silent mono 16-bit .wav.
 * register(path) hands an .mp4's facts (its bitrate: the file's bits over its length) to Robolectric's MediaExtractor
 * and MediaMetadataRetriever, which know nothing of a file otherwise.
 */
package com.quaveren.sxvideoengine;

import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@DoNotInstrument
public final class StubMedia {

    private StubMedia() {
    }

    /** Facts of an .mp4. */
    public static final class Mp4 {
        public long durationUs;
        public boolean hasVideo;
        public int width;
        public int height;
        public float fps;
        public int videoFrames;
        public boolean hasAudio;
    }

    /** Facts of a .wav. */
    public static final class Wav {
        public int format;
        public int channels;
        public int sampleRate;
        public int bitsPerSample;
        public long durationUs;
        /** Where the samples start in the file, and their size in bytes. */
        public long dataOffset;
        public long dataSize;
    }

    /** A file the engine reads: an image, an .mp4 with a track, a .wav. */
    public static boolean isSupported(String path) {
        Mp4 mp4 = mp4(path);
        return imageSize(path) != null || wav(path) != null || (mp4 != null && (mp4.hasVideo || mp4.hasAudio));
    }

    /** {width, height} of an image file, or null when it is none. */
    public static int[] imageSize(String path) {
        byte[] h = head(path, 12);
        if (h == null) {
            return null;
        }
        String ascii = new String(h, StandardCharsets.ISO_8859_1);
        boolean image = ascii.startsWith("\u0089PNG") || ascii.startsWith("\u00ff\u00d8\u00ff")
                || ascii.startsWith("GIF8") || ascii.startsWith("BM")
                || (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8));
        if (!image) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? new int[]{options.outWidth, options.outHeight} : null;
    }

    private static byte[] head(String path, int n) {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (file.length() < n) {
                return null;
            }
            byte[] bytes = new byte[n];
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static Wav wav(String path) {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] riff = new byte[12];
            file.readFully(riff);
            String ascii = new String(riff, StandardCharsets.ISO_8859_1);
            if (!ascii.startsWith("RIFF") || !ascii.startsWith("WAVE", 8)) {
                return null;
            }
            Wav wav = null;
            byte[] chunk = new byte[8];
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                ByteBuffer b = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(chunk, 0, 4, StandardCharsets.ISO_8859_1);
                long size = b.getInt(4) & 0xffffffffL;
                long next = file.getFilePointer() + size + (size & 1);
                if (id.equals("fmt ") && size >= 16) {
                    byte[] fmt = new byte[16];
                    file.readFully(fmt);
                    ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    wav = new Wav();
                    wav.format = f.getShort(0) & 0xffff;
                    wav.channels = f.getShort(2);
                    wav.sampleRate = f.getInt(4);
                    wav.bitsPerSample = f.getShort(14);
                } else if (id.equals("data") && wav != null && wav.channels > 0 && wav.sampleRate > 0
                        && wav.bitsPerSample > 0) {
                    long frames = size / (wav.channels * (wav.bitsPerSample / 8));
                    wav.durationUs = frames * 1000000L / wav.sampleRate;
                    wav.dataOffset = file.getFilePointer();
                    wav.dataSize = size;
                    return wav;
                }
                file.seek(next);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Facts of an .mp4 (a moov with an mvhd), or null. */
    public static Mp4 mp4(String path) {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long pos = 0;
            while (pos + 8 <= file.length()) {
                file.seek(pos);
                long size = file.readInt() & 0xffffffffL;
                int type = file.readInt();
                int header = 8;
                if (size == 1) {
                    size = file.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = file.length() - pos;
                }
                if (size < header) {
                    return null;
                }
                if (type == fourcc("moov")) {
                    byte[] moov = new byte[(int) (size - header)];
                    file.readFully(moov);
                    return moov(ByteBuffer.wrap(moov));
                }
                pos += size;
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Mp4 moov(ByteBuffer moov) {
        Mp4 mp4 = null;
        for (ByteBuffer box; (box = nextBox(moov)) != null; ) {
            int type = box.getInt(4);
            if (type == fourcc("mvhd")) {
                mp4 = new Mp4();
                boolean v1 = box.get(8) == 1;
                long timescale = box.getInt(v1 ? 28 : 20) & 0xffffffffL;
                long duration = v1 ? box.getLong(32) : box.getInt(24) & 0xffffffffL;
                mp4.durationUs = timescale == 0 ? 0 : duration * 1000000L / timescale;
            } else if (type == fourcc("trak") && mp4 != null) {
                trak(slice(box, 8), mp4);
            }
        }
        return mp4;
    }

    private static void trak(ByteBuffer trak, Mp4 mp4) {
        int width = 0, height = 0, handler = 0, samples = 0;
        long timescale = 0, duration = 0;
        for (ByteBuffer box; (box = nextBox(trak)) != null; ) {
            int type = box.getInt(4);
            if (type == fourcc("tkhd")) {
                boolean v1 = box.get(8) == 1;
                int end = v1 ? 8 + 96 : 8 + 84;
                width = box.getInt(end - 8) >>> 16;
                height = box.getInt(end - 4) >>> 16;
            } else if (type == fourcc("mdia")) {
                ByteBuffer mdia = slice(box, 8);
                for (ByteBuffer m; (m = nextBox(mdia)) != null; ) {
                    int t = m.getInt(4);
                    if (t == fourcc("mdhd")) {
                        boolean v1 = m.get(8) == 1;
                        timescale = m.getInt(v1 ? 28 : 20) & 0xffffffffL;
                        duration = v1 ? m.getLong(32) : m.getInt(24) & 0xffffffffL;
                    } else if (t == fourcc("hdlr")) {
                        handler = m.getInt(16);
                    } else if (t == fourcc("minf")) {
                        samples = samples(slice(m, 8));
                    }
                }
            }
        }
        if (handler == fourcc("vide")) {
            mp4.hasVideo = true;
            mp4.width = width;
            mp4.height = height;
            mp4.videoFrames = samples;
            mp4.fps = duration == 0 ? 0 : samples * (float) timescale / duration;
        } else if (handler == fourcc("soun")) {
            mp4.hasAudio = true;
        }
    }

    /** Samples of minf/stbl/stts. */
    private static int samples(ByteBuffer minf) {
        for (ByteBuffer box; (box = nextBox(minf)) != null; ) {
            if (box.getInt(4) == fourcc("stbl")) {
                ByteBuffer stbl = slice(box, 8);
                for (ByteBuffer s; (s = nextBox(stbl)) != null; ) {
                    if (s.getInt(4) == fourcc("stts")) {
                        int count = 0;
                        for (int i = 0, n = s.getInt(12); i < n; i++) {
                            count += s.getInt(16 + i * 8);
                        }
                        return count;
                    }
                }
            }
        }
        return 0;
    }

    /** The next child box (whole, from its size field) of a container, or null at its end. */
    private static ByteBuffer nextBox(ByteBuffer parent) {
        if (parent.remaining() < 8) {
            return null;
        }
        int size = parent.getInt(parent.position());
        if (size < 8 || size > parent.remaining()) {
            return null;
        }
        ByteBuffer box = parent.slice();
        box.limit(size);
        parent.position(parent.position() + size);
        return box;
    }

    private static ByteBuffer slice(ByteBuffer box, int offset) {
        ByteBuffer b = box.duplicate();
        b.position(offset);
        return b.slice();
    }

    private static int fourcc(String s) {
        return ByteBuffer.wrap(s.getBytes(StandardCharsets.ISO_8859_1)).getInt();
    }

    /**
     * Writes an .mp4 header (ftyp + moov): a video track of the size with frames samples at fps when frames > 0,
     * a sound track of the same length when audio. No media data.
     */
    public static void writeMp4(File file, int width, int height, int fps, int frames, boolean audio)
            throws IOException {
        int timescale = 1000;
        long duration = fps > 0 ? frames * 1000L / fps : 0;
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", fullHeader(), u32(0), u32(0), u32(timescale), u32(duration), u32(0x00010000),
                new byte[2 + 10 + 36 + 24], u32(3)));
        int id = 1;
        if (frames > 0) {
            moov.write(trak(id++, "vide", width, height, timescale, duration, frames));
        }
        if (audio) {
            moov.write(trak(id, "soun", 0, 0, timescale, duration, 0));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom".getBytes(StandardCharsets.ISO_8859_1), u32(512),
                    "isomiso2avc1mp41".getBytes(StandardCharsets.ISO_8859_1)));
            out.write(box("moov", moov.toByteArray()));
        }
    }

    /** Writes a silent mono 16-bit .wav of the given length. */
    public static void writeWav(File file, int sampleRate, int durationMs) throws IOException {
        int data = sampleRate * durationMs / 1000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + data).put("WAVE".getBytes(StandardCharsets.ISO_8859_1));
        b.put("fmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    private static byte[] trak(int id, String handler, int width, int height, int timescale, long duration,
                               int samples) throws IOException {
        byte[] tkhd = box("tkhd", u32(3), u32(0), u32(0), u32(id), u32(0), u32(duration), new byte[8 + 2 + 2 + 2 + 2
                + 36], u32((long) width << 16), u32((long) height << 16));
        byte[] mdhd = box("mdhd", fullHeader(), u32(0), u32(0), u32(timescale), u32(duration), u32(0));
        byte[] hdlr = box("hdlr", fullHeader(), u32(0), handler.getBytes(StandardCharsets.ISO_8859_1), new byte[13]);
        byte[] stts = samples > 0
                ? box("stts", fullHeader(), u32(1), u32(samples), u32(duration / samples))
                : box("stts", fullHeader(), u32(0));
        byte[] minf = box("minf", box("stbl", stts));
        return box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
    }

    private static byte[] fullHeader() {
        return new byte[4];
    }

    private static byte[] u32(long v) {
        return ByteBuffer.allocate(4).putInt((int) v).array();
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        out.writeInt(size);
        out.writeBytes(type);
        for (byte[] part : parts) {
            out.write(part);
        }
        return bytes.toByteArray();
    }

    /**
     * Registers an .mp4's facts with Robolectric's MediaExtractor (video track: mime, size, durationUs, frame-rate;
     * sound track) and MediaMetadataRetriever (duration ms, has video, has audio, width, height, rotation 0), a .wav's
     * duration and audio with the retriever. False for neither.
     */
    public static boolean register(String path) {
        Wav wav = wav(path);
        if (wav != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(wav.durationUs / 1000));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            return true;
        }
        Mp4 mp4 = mp4(path);
        if (mp4 == null) {
            return false;
        }
        DataSource source = DataSource.toDataSource(path);
        if (mp4.hasVideo) {
            MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mp4.width, mp4.height);
            video.setLong(MediaFormat.KEY_DURATION, mp4.durationUs);
            video.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(mp4.fps));
            ShadowMediaExtractor.addTrack(source, video, new byte[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    String.valueOf(mp4.width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    String.valueOf(mp4.height));
        }
        if (mp4.hasAudio) {
            MediaFormat sound = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
            sound.setLong(MediaFormat.KEY_DURATION, mp4.durationUs);
            ShadowMediaExtractor.addTrack(source, sound, new byte[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(mp4.durationUs / 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        if (mp4.durationUs > 0) {
            // As a device gives it: the file's bits over its length.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                    String.valueOf(new File(path).length() * 8 * 1000000L / mp4.durationUs));
        }
        return true;
    }
}
