// Stand-in for the absent native engine: a waveform thumbnail read from a .wav file (PCM, 8/16/24/32
// bits). Its header gives channels, rate and bits, its data chunk the samples; one peak (the largest
// |sample| on a 16-bit scale) per window of WINDOW frames per channel. Progress goes to the thumbnail's
// progressChangedFromJni in tenths up to 1.0 while the peaks are computed, in nInitThumbnail.
package com.quaveren.sxedit.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.quaveren.sxvideoengine.StubMedia;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(SXAudioThumbnail.class)
public class ShadowSXAudioThumbnail {

    /** Frames per peak. */
    static final int WINDOW = 256;

    private static final Map<Long, Peaks> sThumbs = new ConcurrentHashMap<>();

    /** What a file gives: its rate, its length in frames and its peaks per channel. */
    static class Peaks {
        int mRate;
        long mFrames;
        int[][] mPeaks;
    }

    @Implementation
    protected static long nInitThumbnail(String audioPath, long nativeThumbCache, SXAudioThumbnail thumbnail) {
        Map<String, Peaks> cache = ShadowSXAudioThumbnailCache.cache(nativeThumbCache);
        if (cache == null) {
            return 0;
        }
        Peaks peaks = cache.get(audioPath);
        if (peaks == null) {
            peaks = read(audioPath, thumbnail);
            if (peaks == null) {
                return 0;
            }
            cache.put(audioPath, peaks);
        } else {
            progress(thumbnail, 1f);
        }
        long handle = ShadowSXAudioThumbnailCache.sNextHandle.getAndIncrement();
        sThumbs.put(handle, peaks);
        return handle;
    }

    @Implementation
    protected static float nGetProgress(long nativeThumbnail) {
        return sThumbs.containsKey(nativeThumbnail) ? 1f : 0f;
    }

    @Implementation
    protected static boolean nIsFollyLoaded(long nativeThumbnail) {
        return sThumbs.containsKey(nativeThumbnail);
    }

    @Implementation
    protected static float nDuration(long nativeThumbnail) {
        Peaks peaks = sThumbs.get(nativeThumbnail);
        return peaks == null ? 0f : (float) ((double) peaks.mFrames / peaks.mRate);
    }

    /**
     * The peaks of the windows from the one holding startTime to the one holding endTime, within the file.
     */
    @Implementation
    protected static int[] nGetThumbData(long nativeThumbnail, int channelIndex, double startTime, double endTime) {
        Peaks peaks = sThumbs.get(nativeThumbnail);
        if (peaks == null || channelIndex < 0 || channelIndex >= peaks.mPeaks.length) {
            return null;
        }
        int[] all = peaks.mPeaks[channelIndex];
        int first = (int) Math.max(0, Math.floor(startTime * peaks.mRate / WINDOW));
        int last = (int) Math.min(all.length - 1, Math.floor(endTime * peaks.mRate / WINDOW));
        return first > last ? new int[0] : Arrays.copyOfRange(all, first, last + 1);
    }

    @Implementation
    protected static void nReleaseThumb(long nativeThumbnail) {
        sThumbs.remove(nativeThumbnail);
    }

    @Resetter
    public static void reset() {
        sThumbs.clear();
    }

    /**
     * Peaks of a .wav file, or null if it is not a readable PCM .wav.
     */
    private static Peaks read(String path, SXAudioThumbnail thumbnail) {
        StubMedia.Wav wav = StubMedia.wav(path);
        if (wav == null || (wav.format != 1 && wav.format != 0xfffe) || wav.bitsPerSample < 8
                || wav.bitsPerSample > 32 || wav.bitsPerSample % 8 != 0) {
            return null;
        }
        ByteBuffer b;
        try {
            b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int body = (int) wav.dataOffset;
        return peaks(b, body, Math.min(wav.dataSize, b.limit() - body), wav.channels, wav.sampleRate,
                wav.bitsPerSample / 8, thumbnail);
    }

    private static Peaks peaks(ByteBuffer b, int body, long size, int channels, int rate, int bytes,
                               SXAudioThumbnail thumbnail) {
        Peaks peaks = new Peaks();
        peaks.mRate = rate;
        peaks.mFrames = size / (channels * bytes);
        int windows = (int) ((peaks.mFrames + WINDOW - 1) / WINDOW);
        peaks.mPeaks = new int[channels][windows];
        for (int w = 0; w < windows; w++) {
            long end = Math.min(peaks.mFrames, (w + 1L) * WINDOW);
            for (long f = (long) w * WINDOW; f < end; f++) {
                for (int c = 0; c < channels; c++) {
                    int s = Math.abs(sample(b, body + (int) ((f * channels + c) * bytes), bytes));
                    peaks.mPeaks[c][w] = Math.max(peaks.mPeaks[c][w], s);
                }
            }
            if ((w + 1) * 10L / windows > w * 10L / windows) {
                progress(thumbnail, (w + 1f) / windows);
            }
        }
        if (windows == 0) {
            progress(thumbnail, 1f);
        }
        return peaks;
    }

    /** One sample on a 16-bit scale: 8-bit is unsigned, the others signed little-endian. */
    private static int sample(ByteBuffer b, int at, int bytes) {
        switch (bytes) {
            case 1:
                return ((b.get(at) & 0xff) - 128) << 8;
            case 2:
                return b.getShort(at);
            case 3:
                return ((b.get(at) & 0xff) | (b.get(at + 1) & 0xff) << 8 | b.get(at + 2) << 16) >> 8;
            default:
                return b.getInt(at) >> 16;
        }
    }

    private static void progress(SXAudioThumbnail thumbnail, float progress) {
        ReflectionHelpers.callInstanceMethod(thumbnail, "progressChangedFromJni",
                ClassParameter.from(float.class, progress));
    }
}
