/*
 * Checks that reverseVideo writes a file whose samples run in reverse order, with times counted
 * from zero, for the whole input or for a time range. Inputs are registered with
 * ShadowSampleExtractor, and each sample carries its index as a little-endian long, so read can
 * recover both the order and the times of what was written. An input made only of sync frames is
 * reversed together with its audio track. A file with a key frame every 10th frame is re-encoded,
 * which needs codec callbacks on the main looper, so that job runs through runIdlingMain.
 */
package com.quaveren.sxedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.quaveren.stub.ShadowSampleExtractor;
import com.quaveren.sxvideoengine.StubMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SXReverseCompositorTest {
    // Uneven frame times, so that the order shows in the reversed timestamps as well.
    private static final long[] TIMES = {0, 62500, 125000, 250000, 500000};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void reversesAllSyncVideoWithoutDecoding() throws Exception {
        String in = input("sync.mp4");
        String out = path("out.mp4");
        String part = path("part.mp4");

        SXReverseCompositor.reverseVideo(in, out);
        SXReverseCompositor.reverseVideo(in, part, 0.0625f, 0.25f);

        // The video ids come out as 4..0. Each output time is the last input time minus the
        // frame's time: 500000-500000=0, 500000-250000=250000, and so on.
        assertEquals(List.of(4L, 3L, 2L, 1L, 0L), read(out, false, false));
        assertEquals(List.of(0L, 250000L, 375000L, 437500L, 500000L), read(out, false, true));
        // The audio track is reversed the same way, giving ids 14..10.
        assertEquals(List.of(14L, 13L, 12L, 11L, 10L), read(out, true, false));
        // Only the frames from 0.0625 s to 0.25 s, video and audio.
        assertEquals(List.of(3L, 2L, 1L), read(part, false, false));
        // The range keeps frames 1..3 (62500..250000 us). Reversed, their times are 250000 minus
        // each one: 0, 125000, 187500.
        assertEquals(List.of(0L, 125000L, 187500L), read(part, false, true));
        assertEquals(List.of(13L, 12L, 11L), read(part, true, false));
    }

    @Test
    public void reEncodesToKeyFramesThenReverses() throws Exception {
        // An ordinary .mp4: 1280x720 at 30 fps, 90 frames, a key frame every 10th, no audio. The retriever has its
        // facts from the file; only the rotation, which the file's header does not give, is set here.
        File file = mFolder.newFile("gop.mp4");
        StubMedia.writeMp4(file, 1280, 720, 30, 90, false);
        String in = file.getPath();
        StubMedia.register(in);
        ShadowMediaMetadataRetriever.addMetadata(in, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "270");
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The extractor shadow serves 90 samples at i*1000000/30 us under this path, with sync
        // flags on frames 0, 10, ..., 80.
        int track = ShadowSampleExtractor.addTrack(in, video);
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < 90; i++) {
            times.add(i * 1000000L / 30);
            ShadowSampleExtractor.addSample(in, track, sample(i), times.get(i), i % 10 == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0);
        }
        String out = path("out.mp4");
        String part = path("part.mp4");

        // Codec callbacks come on the main looper: the blocking job runs on another thread.
        runIdlingMain(() -> SXReverseCompositor.reverseVideo(in, out));
        // From 0.5 s, between key frames, to 1 s: decoding starts at the key frame before.
        runIdlingMain(() -> SXReverseCompositor.reverseVideo(in, part, 0.5f, 1f));

        // A re-encoded sample holds the time of the frame it was made from: input frames 89..0, then 30..15.
        List<Long> reversed = new ArrayList<>(times);
        Collections.reverse(reversed);
        // Reversed index 0 holds frame 89, so indices 59..74 are frames 30 down to 15. Frame 15
        // sits at 500000 us and frame 30 at 1000000 us, which is the range asked for.
        List<Long> partReversed = reversed.subList(59, 75);
        assertEquals(reversed, read(out, false, false));
        assertEquals(fromZero(reversed), read(out, false, true));
        assertEquals(partReversed, read(part, false, false));
        assertEquals(fromZero(partReversed), read(part, false, true));
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(out);
        MediaFormat format = extractor.getTrackFormat(0);
        // The rotation of 270 set above turns the 1280x720 input into a 720x1280 output.
        assertEquals(List.of(720, 1280), List.of(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)));
        // Only a video track is written, because the input has no audio.
        assertEquals(1, extractor.getTrackCount());
        // No out-temp.mp4 may be left next to the output once the job is done.
        assertFalse(new File(path("out-temp.mp4")).exists());
    }

    private String path(String name) {
        return new File(mFolder.getRoot(), name).getPath();
    }

    /** A file of key frames as a device reads it: video samples with ids 0..4, audio samples with ids 10..14. */
    private String input(String name) {
        String path = path(name);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 8);
        int videoTrack = ShadowSampleExtractor.addTrack(path, video);
        int audioTrack = ShadowSampleExtractor.addTrack(path, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        // Each video and audio sample shares its time from TIMES, and every sample is flagged
        // sync, the case the first test expects to be reversed without decoding.
        for (int i = 0; i < TIMES.length; i++) {
            ShadowSampleExtractor.addSample(path, videoTrack, sample(i), TIMES[i], MediaExtractor.SAMPLE_FLAG_SYNC);
            ShadowSampleExtractor.addSample(path, audioTrack, sample(10 + i), TIMES[i], MediaExtractor.SAMPLE_FLAG_SYNC);
        }
        return path;
    }

    /** The output times of frames written in the given order: each frame's distance from the first one. */
    private static List<Long> fromZero(List<Long> reversedTimes) {
        List<Long> times = new ArrayList<>();
        for (long t : reversedTimes) {
            // For example, times 500000 and 250000 give 0 and 250000.
            times.add(reversedTimes.get(0) - t);
        }
        return times;
    }

    private static byte[] sample(long id) {
        // Returns an 8-byte array holding the id as a little-endian long, the form read takes back
        // with getLong(0).
        return ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(0, id).array();
    }

    /**
     * The data (a little-endian long, as the codec writes it) or the time of each sample of the file's video or audio
     * track, in file order.
     */
    private static List<Long> read(String path, boolean audio, boolean times) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        // getTrackIndex picks the audio or the video track of the written file, so each call reads
        // one track only.
        extractor.selectTrack(SXReverseCompositor.getTrackIndex(extractor, audio));
        // 64 bytes is more than the 8 each sample holds here, and readSampleData fills from offset
        // 0 every round.
        ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        List<Long> values = new ArrayList<>();
        // A negative size means the track has no more samples.
        while (extractor.readSampleData(buffer, 0) >= 0) {
            values.add(times ? extractor.getSampleTime() : buffer.getLong(0));
            extractor.advance();
        }
        extractor.release();
        return values;
    }

    /**
     * Runs the job on a new thread while this thread idles the main looper every 5 ms, so that
     * codec callbacks posted there are delivered. It gives up after 20 s.
     */
    private static void runIdlingMain(ThrowingRunnable job) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        thread.start();
        long deadline = System.currentTimeMillis() + 20000;
        while (thread.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(5);
        }
        assertFalse("the job did not finish", thread.isAlive());
        if (failure.get() != null) {
            // A throwable from the job thread is rethrown here, wrapped in an AssertionError, so
            // the test fails with its cause.
            throw new AssertionError(failure.get());
        }
    }
}
