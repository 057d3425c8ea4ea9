/*
 * Each test registers the shadow encoders and points a compositor at an input made by Media and at
 * out.mp4. It runs the compositor on the "job" thread through Media.run, then checks the listener
 * log and the stub facts read back from the output. The cases cover size and length arithmetic,
 * failures for inputs without metadata or readable content, and cancelling from a progress update
 * or from the render-context callback.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T15 re-encode a video (SXCompositor) and T16 composite a media file onto a colour (SXMediaCompositor). */
@RunWith(RobolectricTestRunner.class)
public class SXCompositorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * There is one log per test; tests that run several compositors append to it, so they check
     * counts or only the tail.
     */
    private final Media.Log log = new Media.Log();
    private String out;

    @Before
    public void setUp() {
        Media.registerEncoders();
        out = new File(tmp.getRoot(), "out.mp4").getPath();
    }

    @Test
    public void reencodesAVideoToTheRequestedSizeAndLength() throws Exception {
        // 20 frames at 10 fps make a 2 s input with audio.
        String in = Media.video(tmp.getRoot() + "/in.mp4", 320, 240, 20, 10, true);
        SXCompositor compositor = new SXCompositor(in, out, null, true);
        // A width of 161 comes out as 160 in the output, while the height stays at the source's
        // 240.
        compositor.setWidth(161);
        compositor.setFrameRate(10);
        // Starting at 0.5 s of a 2 s input leaves 1.5 s, the 1500000 µs checked below.
        compositor.setStartTime(0.5f);
        compositor.setRenderListener(log);

        Media.run(compositor);

        assertEquals("start", log.events.get(0));
        assertEquals("update 100", log.events.get(log.events.size() - 2));
        // Success carries an empty message, hence the trailing space.
        assertEquals("finish true ", log.last());
        StubMedia.Mp4 facts = StubMedia.mp4(out);
        assertArrayEquals(new long[]{160, 240, 1500000}, new long[]{facts.width, facts.height, facts.durationUs});
        assertTrue(facts.hasAudio);
    }

    @Test
    public void reencodeFailsWithoutMetadataOrAReadableVideo() throws Exception {
        SXCompositor unregistered = new SXCompositor(Media.image(tmp.getRoot() + "/a.png", 4, 4, 0), out, null, false);
        unregistered.setRenderListener(log);
        Media.run(unregistered);
        String notVideo = Media.video(tmp.getRoot() + "/b.mp4", 16, 16, 10, 10, false);
        // Emptying the registered file keeps its metadata but leaves nothing readable.
        Files.write(new File(notVideo).toPath(), new byte[0]);
        SXCompositor unreadable = new SXCompositor(notVideo, out, null, false);
        unreadable.setRenderListener(log);
        Media.run(unreadable);

        // Each failing run reports only a finish, with no start before it.
        assertEquals(2, log.events.size());
        assertTrue(log.events.get(0).startsWith("finish false "));
        assertEquals("finish false input file is not support", log.events.get(1));
    }

    @Test
    public void aCancelledReencodeReportsOnlyTheCancel() throws Exception {
        String in = Media.video(tmp.getRoot() + "/in.mp4", 32, 32, 20, 10, false);
        // Cancelling from inside the first progress callback stops the render: no further update
        // and no finish follow.
        SXCompositor compositor = new SXCompositor(in, out, null, false) {
            @Override
            public void renderUpdate(float progress) {
                super.renderUpdate(progress);
                cancel();
            }
        };
        compositor.setRenderListener(log);

        Media.run(compositor);

        assertEquals(List.of("start", "update 3", "cancel"), log.events);
    }

    @Test
    public void compositesAnImageOntoAColour() throws Exception {
        String in = Media.image(tmp.getRoot() + "/in.png", 8, 6, 0xFF00FF00);
        SXMediaCompositor compositor = new SXMediaCompositor(in, out);
        compositor.setWidth(64);
        compositor.setHeight(48);
        compositor.setFrameRate(25);
        // 0.4 s at 25 fps is 10 frames, so the log is start, ten updates ending at 100, then
        // finish at index 11.
        compositor.setDuration(0.4f);
        compositor.setBackgroundColor(0xFF102030);
        List<String> prepared = new ArrayList<>();
        compositor.setRenderContextPreparedListener(() -> prepared.add(Thread.currentThread().getName()));
        compositor.setRenderListener(log);

        Media.run(compositor);

        // The prepared listener ran once, on the worker thread that Media.run names "job".
        assertEquals(List.of("job"), prepared);
        assertEquals("start", log.events.get(0));
        assertEquals(List.of("update 100", "finish true "), log.events.subList(10, 12));
        StubMedia.Mp4 facts = StubMedia.mp4(out);
        // The image input produces no audio track.
        assertArrayEquals(new long[]{64, 48, 400000}, new long[]{facts.width, facts.height, facts.durationUs});
        assertFalse(facts.hasAudio);
    }

    @Test
    public void compositingAVideoRunsToItsEndUnlessCancelledAndRefusesOtherFiles() throws Exception {
        // 30 frames at 10 fps make 3 s; starting at 1 s with no duration set renders the remaining
        // 2 s.
        String in = Media.video(tmp.getRoot() + "/in.mp4", 32, 32, 30, 10, false);
        SXMediaCompositor whole = compositor(in);
        whole.setStartTime(1);
        Media.run(whole);
        assertEquals(2000000, StubMedia.mp4(out).durationUs);

        SXMediaCompositor cancelled = compositor(in);
        // Cancelling as soon as the render context is ready gives start, then cancel.
        cancelled.setRenderContextPreparedListener(cancelled::cancel);
        Media.run(cancelled);
        SXMediaCompositor refused = compositor(tmp.newFile("notes.txt").getPath());
        // Unlike SXCompositor, a refused input here reports start before the failing finish.
        Media.run(refused);

        assertEquals(List.of("start", "cancel", "start", "finish false input file is not support"),
                log.events.subList(log.events.size() - 4, log.events.size()));
    }

    /**
     * Uses 32x32 at 10 fps with no duration, so a video runs to its end; all these compositors
     * share the test's log.
     */
    private SXMediaCompositor compositor(String in) {
        SXMediaCompositor compositor = new SXMediaCompositor(in, out);
        compositor.setWidth(32);
        compositor.setHeight(32);
        compositor.setFrameRate(10);
        compositor.setRenderListener(log);
        return compositor;
    }
}
