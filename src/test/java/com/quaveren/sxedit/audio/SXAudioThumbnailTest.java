/*
 * Checks SXAudioThumbnail against a WAV file written on the fly. Analysis results arrive through
 * the main looper, with progress reported on that thread and reaching 1. Peaks per channel and
 * time window match the levels written. After release, or when built on a released
 * SXAudioThumbnailCache, the thumbnail reports defaults: invalid, zero progress and duration, not
 * fully loaded and null data.
 */
package com.quaveren.sxedit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SXAudioThumbnailTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * One second of 16-bit stereo at 8000 Hz: left ±1000 for the first half, ±8000 after; right silent.
     */
    private String writeWav() throws IOException {
        int frames = 8000;
        // A 44-byte header is followed by 4 bytes per frame, two 16-bit channels.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        // The fmt chunk declares PCM (1), 2 channels, 8000 Hz, 8000 * 4 = 32000 bytes per second,
        // 4-byte frames and 16 bits.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(8000)
                .putInt(8000 * 4).putShort((short) 4).putShort((short) 16);
        b.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            int level = i < frames / 2 ? 1000 : 8000;
            // Alternating the sign keeps each sample's magnitude at level, so the expected peak is
            // exactly 1000 or 8000; the right channel stays 0.
            b.putShort((short) (i % 2 == 0 ? level : -level)).putShort((short) 0);
        }
        File file = mTmp.newFile("tone.wav");
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    private static void assertAll(int expected, int[] peaks) {
        // An empty array would pass the loop without checking anything, hence the length check.
        assertTrue(peaks.length > 0);
        for (int peak : peaks) {
            assertEquals(expected, peak);
        }
    }

    @Test
    public void thumbnailOfWavLoadsWithProgressDurationAndPeaks() throws IOException {
        SXAudioThumbnail thumb = new SXAudioThumbnail(writeWav(), new SXAudioThumbnailCache(4));
        List<Float> progress = new ArrayList<>();
        thumb.setOnAnalysisProgressChangedListener(p -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            progress.add(p);
        });
        // Nothing arrives before the main looper runs, since progress is posted to it; idling then
        // delivers the queued callbacks.
        assertTrue(progress.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(thumb.isValid());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertEquals(1f, thumb.getProgress(), 0f);
        assertTrue(thumb.isFullyLoaded());
        assertEquals(1f, thumb.duration(), 1e-6f);
        // 0 to 0.4 lies in the quieter first half and 0.6 to 1.0 in the louder second; channel 1
        // is the silent right one.
        assertAll(1000, thumb.getThumbData(0, 0, 0.4));
        assertAll(8000, thumb.getThumbData(0, 0.6, 1.0));
        assertAll(0, thumb.getThumbData(1, 0, 1.0));

        thumb.release();
        assertFalse(thumb.isValid());
        assertEquals(0f, thumb.getProgress(), 0f);
        assertFalse(thumb.isFullyLoaded());
        assertEquals(0f, thumb.duration(), 0f);
        assertNull(thumb.getThumbData(0, 0, 1.0));
    }

    @Test
    public void endBeforeStartAndReleasedCacheGiveDefaults() throws IOException {
        String path = writeWav();
        SXAudioThumbnailCache cache = new SXAudioThumbnailCache(4);
        SXAudioThumbnail thumb = new SXAudioThumbnail(path, cache);
        // A zero-length window still gives one value, while an end before the start gives null.
        assertEquals(1, thumb.getThumbData(0, 0.4, 0.4).length);
        assertNull(thumb.getThumbData(0, 0.6, 0.4));

        cache.release();
        assertFalse(cache.isValid());
        thumb = new SXAudioThumbnail(path, cache);
        assertFalse(thumb.isValid());
        assertEquals(0f, thumb.duration(), 0f);
        assertFalse(thumb.isFullyLoaded());
        assertNull(thumb.getThumbData(0, 0, 1.0));
    }
}
