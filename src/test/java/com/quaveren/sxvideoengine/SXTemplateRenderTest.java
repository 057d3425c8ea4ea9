package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Set;

/** T6 render a template to .mp4 (licence-gated) and, behind the check, the render pipeline with T11's audio tracks. */
@RunWith(RobolectricTestRunner.class)
public class SXTemplateRenderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Media.Log log = new Media.Log();
    private SXTemplate template;
    private String out;

    @Before
    public void setUp() throws IOException {
        Media.registerEncoders();
        // 64 x 48, 20 frames at 10 fps.
        template = new SXTemplate(Media.template(tmp.newFolder("t"), 64, 48, 10, 20, "#FF102030"),
                SXTemplate.TemplateUsage.kForRender);
        out = tmp.getRoot() + "/out.mp4";
    }

    @Test
    public void renderEndsAtTheLicenceCheckEvenWithARangeOnAnUncommittedTemplate() throws Exception {
        SXTemplateRender render = new SXTemplateRender(template, null, out);
        render.setRenderListener(log);
        Media.run(render);
        SXTemplateRender ranged = new SXTemplateRender(template, null, out);
        ranged.setRenderTimerRange(new SXTimeRange(2, 6));
        ranged.setRenderListener(log);
        Media.run(ranged);

        assertEquals(List.of("finish false license无效", "finish false license无效"), log.events);
        assertEquals(SXTemplateRender.LICENSE_ERROR, render.getErrorCode());
        assertEquals(SXTemplateRender.LICENSE_ERROR, ranged.getErrorCode());
        assertFalse(new File(out).exists());
    }

    @Test
    public void behindTheCheckTheTemplateRendersWithItsMusic() throws Exception {
        File music = tmp.newFile("music.wav");
        StubMedia.writeWav(music, 44100, 500);
        StubMedia.register(music.getPath());
        SXTemplateRender render = new SXTemplateRender(template, music.getPath(), out);
        assertTrue(render.checkAudioSupport());

        renderBehindTheCheck(render, music.getPath(), null);

        assertEquals("start", log.events.get(0));
        assertEquals(21, log.events.size());
        assertEquals("update 100", log.last());
        StubMedia.Mp4 facts = StubMedia.mp4(out);
        assertArrayEquals(new long[]{64, 48, 2000000}, new long[]{facts.width, facts.height, facts.durationUs});
        assertTrue(facts.hasAudio);
    }

    @Test
    public void behindTheCheckARangeIsRenderedWithTheExtraAudioTracks() throws Exception {
        File wav = tmp.newFile("voice.wav");
        StubMedia.writeWav(wav, 44100, 500);
        SXTemplateRender silent = new SXTemplateRender(template, null, out);
        renderBehindTheCheck(silent, null, new SXTimeRange(5, 15));
        assertFalse(StubMedia.mp4(out).hasAudio);

        SXTemplateRender render = new SXTemplateRender(template, null, out);
        render.addAudioTrack(new AudioTrack(wav.getPath()));
        renderBehindTheCheck(render, null, new SXTimeRange(5, 15));

        StubMedia.Mp4 facts = StubMedia.mp4(out);
        assertEquals(1000000, facts.durationUs);
        assertTrue(facts.hasAudio);
    }

    @Test
    public void theVideoEncodersOwnWaitEndsAtItsEndOfStream() throws Exception {
        SXMediaMuxer muxer = new SXMediaMuxer(out);
        SXMediaVideoEncoder encoder = new SXMediaVideoEncoder(muxer, null, 64, 48, 10);
        muxer.prepare();
        Thread waiter = new Thread(encoder::awaitEncode, "waiter");
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        encoder.signalEndOfInputStream();
        waiter.join(5000);
        boolean waiting = waiter.isAlive();
        encoder.release();
        assertFalse(waiting);
        assertTrue(new File(out).exists());
    }

    /**
     * run()'s body behind the licence check (SXTemplateRender.java:175-244) on the committed template: muxer, encoder,
     * the engine's render with the render's own updater and audio tracks, the wait for the file, the release.
     */
    private void renderBehindTheCheck(SXTemplateRender render, String music, SXTimeRange range) throws Exception {
        assertTrue(template.commit());
        render.setRenderListener(log);
        SXMediaMuxer muxer = new SXMediaMuxer(out);
        SXMediaVideoEncoder encoder = new SXMediaVideoEncoder(muxer, null, template.getOutputWidth(),
                template.getOutputHeight(), template.frameRate());
        ReflectionHelpers.setField(render, "mVideoEncoder", encoder);
        Set<AudioTrack> tracks = ReflectionHelpers.getField(render, "mAudioTracks");
        long[] handles = tracks.stream().mapToLong(track -> track.mNativeAudioTrack).toArray();
        Media.run(() -> {
            try {
                muxer.prepare();
                long rc = template.getRenderContext();
                long handle = SXVideo.shared().nativeInitRender(rc, encoder.getSurface(),
                        ReflectionHelpers.getField(render, "mUpdater"), null, music, 0, template.getOutputWidth(),
                        template.getOutputHeight(), template.frameRate(), template.shouldDeleteConfig(), null, true,
                        muxer.getFFMxuer(), template, false);
                SXVideo.nSetAudioTracks(rc, handles);
                if (range != null) {
                    ReflectionHelpers.callStaticMethod(SXTemplateRender.class, "nSetTimeRange",
                            ClassParameter.from(long.class, handle),
                            ClassParameter.from(double.class, range.getStart()),
                            ClassParameter.from(double.class, range.getEnd()));
                }
                SXVideo.shared().nativeStartRender(handle);
                muxer.awaitEncode();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                encoder.release();
            }
        });
    }
}
