/*
 * Drives an edit's preview, export, frame capture, resize and audio mix on Robolectric. Each step
 * is made to happen by advancing the fake clock and idling loopers. settle first runs the work
 * posted to the private "SXPlayer" looper, then the main looper, so frames are drawn before their
 * callbacks arrive. preview and play build a 10 fps, 1 s edit and step it 100 ms at a time, so
 * every tick gives exactly one frame. The export tests wait with within and read the result
 * through the Export listener.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.quaveren.sxedit.types.SXResourceType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Preview, export, capture, resize, audio mix and render-thread actions of an edit (E18-E23). */
@RunWith(RobolectricTestRunner.class)
public class SXEditManagerPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs what is due on the edit's "SXPlayer" thread, then on the main thread. */
    private static void settle(SXEditManager edit) {
        // mRenderThread is private, so it is read through reflection. Its looper is idled before
        // the main looper so that any callbacks it posts are delivered in the same settle.
        shadowOf(((HandlerThread) ReflectionHelpers.getField(edit, "mRenderThread")).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until done holds; fails after 5 s. */
    private static void within(BooleanSupplier done) throws InterruptedException {
        // Unlike awaitDestroyed, this idles the main looper on every pass, so listeners posted
        // there can run. It fails with an assert once the 5 s run out.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A 1 s edit at 10 fps (frames 0..9) previewed on a surface; its events as "frame@time", "finished". */
    private static SXEditManager preview(List<String> events) throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        edit.setDuration(1.0);
        // A surface backed by a SurfaceTexture gives the player a target to draw on without a real
        // view.
        edit.setDisplaySurface(new Surface(new SurfaceTexture(0)));
        edit.setPlayStateListener(new SXEditManager.PlayerStateListener() {
            @Override
            public void onPlayFrame(int frame, double ts) {
                events.add(frame + "@" + ts);
            }

            @Override
            public void onPlayFinished() {
                events.add("finished");
            }
        });
        return edit;
    }

    private static void play(SXEditManager edit, int ticks) {
        // The first settle draws frame 0 before the clock moves.
        settle(edit);
        for (int i = 0; i < ticks; i++) {
            // 100 ms is one frame at 10 fps, so each tick should report exactly one new frame.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            settle(edit);
        }
    }

    @Test
    public void playsEveryFrameInOrderThenFinishesOnce() throws Exception {
        List<String> events = new ArrayList<>();
        SXEditManager edit = preview(events);

        assertTrue(edit.start());
        play(edit, 12);

        // 12 ticks give more time than the 10 frames of a 1 s edit. Frames 0 to 9 each arrive once
        // with time frame / 10, then "finished" arrives a single time and nothing more.
        assertEquals(List.of("0@0.0", "1@0.1", "2@0.2", "3@0.3", "4@0.4", "5@0.5", "6@0.6", "7@0.7", "8@0.8",
                "9@0.9", "finished"), events);
        assertFalse(edit.isPlaying());
    }

    @Test
    public void playsOnTheNewHolderAfterTheOldHoldersSurfaceIsDestroyed() throws Exception {
        List<String> events = new ArrayList<>();
        SXEditManager edit = preview(events);
        ShadowSurfaceView.FakeSurfaceHolder first = new ShadowSurfaceView.FakeSurfaceHolder();
        ShadowSurfaceView.FakeSurfaceHolder second = new ShadowSurfaceView.FakeSurfaceHolder();
        // Attaching to a second holder while a first is still attached checks that the later
        // holder takes over.
        edit.attachTo(first);
        edit.attachTo(second);
        // The second holder's surface is created before the first holder's is destroyed.
        // Destroying the old surface must not take away the surface that is now in use.
        second.getCallbacks().forEach(callback -> callback.surfaceCreated(second));
        // The loop runs over a copy, so a callback that unregisters itself during surfaceDestroyed
        // does not change the list being iterated.
        new ArrayList<>(first.getCallbacks()).forEach(callback -> callback.surfaceDestroyed(first));

        assertTrue(edit.start());
        // The first settle plus one tick give frames 0 and 1, which shows playback goes on after
        // the old surface is gone.
        play(edit, 1);

        assertEquals(List.of("0@0.0", "1@0.1"), events);
    }

    @Test
    public void pausesSeeksAndRedrawsWithoutEndingPlayback() throws Exception {
        List<String> events = new ArrayList<>();
        SXEditManager edit = preview(events);
        edit.start();
        play(edit, 1);
        edit.pause();
        // While paused, two more ticks add no frames.
        play(edit, 2);
        assertEquals(List.of("0@0.0", "1@0.1"), events);

        edit.seek(0.5);
        settle(edit);
        edit.updateCurrentFrame(() -> events.add("updated"));
        settle(edit);
        edit.setSyncType(SXEditManager.SyncType.NONE);
        settle(edit);
        // Seeking to 1.0 s, the very end, reports the last frame 9 at 0.9, and the redraw repeats
        // it. The two later ticks add nothing, not even "finished", because a redrawn last frame
        // does not end playback.
        edit.seek(1.0);
        settle(edit);
        edit.updateCurrentFrame();
        play(edit, 2);

        // the last frame redrawn is no end of playback
        assertEquals(List.of("0@0.0", "1@0.1", "5@0.5", "5@0.5", "updated", "0@0.0", "9@0.9", "9@0.9"), events);
        assertEquals(SXEditManager.SyncType.NONE, edit.getSyncType());
    }

    /** Records what a render listener hears: progress values, then "finished path" or "failed path". */
    private static final class Export implements SXEditManager.RenderListener {
        final List<Float> progress = new ArrayList<>();
        /**
         * end is written by a listener callback and polled from the test thread through within.
         * volatile makes the write visible to the loop that polls it.
         */
        volatile String end;

        @Override
        public void renderProgress(float value) {
            progress.add(value);
        }

        @Override
        public void renderFinished(String path) {
            end = "finished " + path;
        }

        @Override
        public void renderFailed(String path) {
            end = "failed " + path;
        }
    }

    @Test
    public void exportsTheEditToAnMp4() throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        edit.setDuration(1.5);
        String path = new File(tmp.getRoot(), "out.mp4").getPath();
        Export export = new Export();
        edit.setBitrate(500_000);
        edit.setRenderListener(export);

        // 1.5 s at 10 fps is 15 frames. The test expects one progress value per frame, from 1/15
        // up to exactly 1.
        edit.render(path);
        within(() -> export.end != null);

        assertEquals("finished " + path, export.end);
        assertEquals(15, export.progress.size());
        assertEquals(1f / 15, export.progress.get(0), 1e-6f);
        assertEquals(1f, export.progress.get(14), 0f);
        // The exported file is read back as a media resource to check its duration of 1.5 s and
        // its 320x180 size.
        SXResource video = new SXResource(SXResourceType.Media, path);
        assertEquals(1.5, video.getDuration(), 1e-3);
        assertEquals(320, video.getSize().getWidth());
        assertEquals(180, video.getSize().getHeight());
    }

    @Test
    public void cancelledExportLeavesNoFileAndTheNextOneRuns() throws Exception {
        AtomicBoolean cancel = new AtomicBoolean(true);
        SXEditOptions options = new SXEditOptions(320, 180, 10);
        // cancels from the render thread once half the frames are out
        ExecutorService executor = Executors.newSingleThreadExecutor();
        SXEditManager edit;
        try {
            edit = executor.submit(() -> new SXEditManager(options) {
                @Override
                void progressFromNative(float progress) {
                    super.progressFromNative(progress);
                    // A 1 s export at 10 fps reports 0.1 per frame. The fifth value, 0.5, triggers
                    // the cancel, so exactly five progress values arrive before "failed".
                    if (progress >= 0.5f && cancel.get()) {
                        cancelRender();
                    }
                }
            }).get(5, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
        edit.setDuration(1.0);
        String path = new File(tmp.getRoot(), "out.mp4").getPath();
        Export export = new Export();
        edit.setRenderListener(export);

        edit.render(path);
        within(() -> export.end != null);
        assertEquals("failed " + path, export.end);
        assertEquals(5, export.progress.size());
        assertFalse(new File(path).exists());

        // The cancel flag is an AtomicBoolean because the render thread reads it. end is cleared
        // so that within waits for the new export rather than the old result.
        cancel.set(false);
        export.end = null;
        edit.render(path);
        within(() -> export.end != null);
        assertEquals("finished " + path, export.end);
        assertTrue(new File(path).exists());
    }

    @Test
    public void exportIntoAMissingFolderFailsAndLeavesNoFile() throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        // The folder "missing" is never created, so the export cannot open its output file.
        String path = new File(tmp.getRoot(), "missing/out.mp4").getPath();
        Export export = new Export();
        edit.setRenderListener(export);

        edit.render(path);
        within(() -> export.end != null);

        assertEquals("failed " + path, export.end);
        assertFalse(new File(path).exists());
    }

    @Test
    public void capturesTheCurrentFrameAtTheEditsSize() throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        edit.setBackgroundColor(0x3366CC);
        AtomicReference<Bitmap> frame = new AtomicReference<>();

        edit.captureCurrentFrame(frame::set);
        within(() -> frame.get() != null);

        assertEquals(320, frame.get().getWidth());
        assertEquals(180, frame.get().getHeight());
        // The colour 0x3366CC has no alpha, yet the centre pixel reads 0xFF3366CC, fully opaque.
        assertEquals(0xFF3366CC, frame.get().getPixel(160, 90));
    }

    @Test
    public void captureOfAnEditWithoutAreaGivesNoBitmapAndThePlayerLivesOn() throws Exception {
        // A 0x0 edit has no area to capture. The callback still runs, with a null bitmap.
        SXEditManager edit = open(new SXEditOptions(0, 0, 10));
        AtomicBoolean captured = new AtomicBoolean();
        AtomicReference<Bitmap> frame = new AtomicReference<>();

        edit.captureCurrentFrame(bitmap -> {
            frame.set(bitmap);
            captured.set(true);
        });
        within(captured::get);
        assertNull(frame.get());

        AtomicReference<String> thread = new AtomicReference<>();
        // The render thread still takes new work after the failed capture, and it runs on the
        // thread named "SXPlayer".
        edit.sendActionToRenderThread(() -> thread.set(Thread.currentThread().getName()));
        within(() -> thread.get() != null);
        assertEquals("SXPlayer", thread.get());
    }

    @Test
    public void resizesTheEdit() throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        AtomicBoolean resized = new AtomicBoolean();

        edit.resetEditSize(640, 360, false, () -> resized.set(true));
        within(resized::get);

        assertEquals(640, edit.getSize().getWidth());
        assertEquals(360, edit.getSize().getHeight());
    }

    @Test
    public void resizesWithoutCallback() throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        AtomicReference<Bitmap> frame = new AtomicReference<>();

        // With a null callback the resize still applies. The capture queued after it already sees
        // 200x100.
        edit.resetEditSize(200, 100, true, null);
        edit.captureCurrentFrame(frame::set);
        within(() -> frame.get() != null);

        assertArrayEquals(new int[]{200, 100}, new int[]{frame.get().getWidth(), frame.get().getHeight()});
    }

    @Test
    public void mixesTheEditsAudio() throws Exception {
        SXEditManager edit = open(new SXEditOptions(320, 180, 10));
        // This is a 1.5 s WAV at 22050 Hz. Placed at 0.5 s, it ends at 2.0 s, which is the mix's
        // latest track out point.
        SXAudioTrack music = edit.createAudioTrack(EditFixture.wav(tmp.getRoot(), "a.wav", 22050, 1500), 0);
        edit.addNewGroup().addTrack(music, 0.5);
        // The 3 s text track starting at 0 sets the edit's length, so the mix lasts 3.0 s even
        // though its only audio ends at 2.0 s.
        edit.addNewGroup().addTrack(edit.createTextTrack(3), 0);

        SXAudioManager mix = edit.getAudioManger();
        assertEquals(3.0, mix.getDuration(), 1e-9);
        assertEquals(2.0, mix.getMaxTrackOutPoint(), 1e-9);
        assertEquals(22050, mix.getOutputSampleRate(), 0);
        assertEquals(1, mix.getOutputChannelCount(), 0);
        mix.seek(1.25);
        mix.setDuration(4);
        // A fresh getAudioManger call shows the seek and the new duration, so that state lives in
        // the edit and not in the one wrapper.
        assertEquals(1.25, edit.getAudioManger().getCurrentTime(), 1e-9);
        assertEquals(4, edit.getAudioManger().getDuration(), 1e-9);
    }
}
