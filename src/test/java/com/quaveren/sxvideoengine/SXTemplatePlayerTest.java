package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.quaveren.sxedit.SXCustomSourceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** T8 preview, T9 frame grab, T10 record the preview (licence-gated), T11 extra audio tracks in the preview. */
@RunWith(RobolectricTestRunner.class)
public class SXTemplatePlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private SXTemplate template;
    private SXPlayerSurfaceView view;
    private SXTemplatePlayer player;

    @Before
    public void setUp() throws Exception {
        Media.registerEncoders();
        // 64 x 48, 5 frames at 10 fps: a step every 100 ms.
        template = new SXTemplate(Media.template(tmp.newFolder("t"), 64, 48, 10, 5, "#FF102030"),
                SXTemplate.TemplateUsage.kForPreview);
        view = new SXPlayerSurfaceView(RuntimeEnvironment.getApplication());
        view.setPlayCallback(new SXTemplatePlayer.PlayStateListener() {
            @Override
            public void onProgressChanged(int frame) {
                events.add("p" + frame);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        player = view.setTemplate(template);
    }

    @After
    public void tearDown() throws InterruptedException {
        player.stop();
        player.getHandler().getLooper().getThread().join(10000);
    }

    private void showOnSurface() {
        view.mSHCallback.surfaceCreated(view.getHolder());
        shadowOf(player.getHandler().getLooper()).idle();
    }

    /** Lets the player's clock run for the given steps of ms each. */
    private void play(int steps, int ms) {
        for (int i = 0; i < steps; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            shadowOf(player.getHandler().getLooper()).idle();
        }
    }

    @Test
    public void previewPlaysPausesSeeksRedrawsAndFinishesOnce() throws Exception {
        showOnSurface();
        File music = tmp.newFile("music.wav");
        StubMedia.writeWav(music, 44100, 300);
        player.replaceAudio(music.getPath());
        player.setSyncType(SXTemplatePlayer.SyncType.DROP_FRAME);
        player.start();
        play(2, 100);
        player.pause();
        play(2, 100);
        player.seek(3);
        play(1, 0);
        player.start();
        play(3, 100);
        player.updateCurrentFrame();
        play(1, 0);
        player.setRenderEveryOtherFrame(true);
        player.start();
        play(3, 200);

        assertEquals(List.of("p0", "p0", "p1", "p2", "p3", "p4", "finish", "p4", "p2", "p4", "finish"), events);
        assertEquals(5, player.getDuration());
        assertEquals(SXTemplatePlayer.SyncType.DROP_FRAME, player.getSyncType());
        player.start();
        player.stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        player.getHandler().getLooper().getThread().join(10000);
        assertEquals(11, events.size());
    }

    @Test
    public void aSlotFedByACustomSourceProviderIsAskedForEachFrameShown() {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        SXCustomSourceProvider provider = new SXCustomSourceProvider(64, 48, 10, 0.5, "cam", (source, time) -> {
            asked.add(source + " " + time);
            return 1;
        });
        assertTrue(template.setReplaceableJson("{\"clip\":\"cam\"}", List.of(provider)));
        showOnSurface();
        player.start();
        play(2, 100);

        assertEquals(List.of("clip 0.0", "clip 0.0", "clip 0.1", "clip 0.2"), asked);
    }

    @Test
    public void grabsTheFrameAndItsPixelsInTheBackgroundColour() throws Exception {
        Bitmap[] frame = new Bitmap[1];
        int[] pixels = {-1, -1};
        player.getPixel(64, 0, argb -> pixels[0] = argb);
        player.getPixel(63, 47, argb -> pixels[1] = argb);
        player.captureFrame(bitmap -> frame[0] = bitmap);
        Media.await(() -> frame[0] != null && pixels[1] != -1);

        assertArrayEquals(new int[]{0, 0xFF102030}, pixels);
        assertArrayEquals(new int[]{64, 48, 0xFF102030}, new int[]{frame[0].getWidth(), frame[0].getHeight(),
                frame[0].getPixel(5, 5)});
        assertEquals(Bitmap.Config.ARGB_8888, frame[0].getConfig());
    }

    @Test
    public void aRecordingRunsAndEndsAtTheLicenceCheck() throws Exception {
        showOnSurface();
        String file = tmp.getRoot() + "/rec.mp4";
        String[] result = new String[1];
        player.startRecord(file, true);
        player.start();
        play(2, 100);
        player.stopRecord((success, code, message) -> result[0] = success + " " + code + " " + message);
        Media.await(() -> result[0] != null);

        assertEquals("false 3 license无效", result[0]);
        assertFalse(new File(tmp.getRoot(), "temp_video.mp4").exists());
        assertFalse(new File(file).exists());
    }

    @Test
    public void behindTheCheckTheRecordingHoldsTheFramesPlayedAndItsSound() throws Exception {
        StubMedia.Mp4 facts = recordThreeFramesBehindTheCheck();

        assertArrayEquals(new long[]{64, 48, 300000}, new long[]{facts.width, facts.height, facts.durationUs});
        assertTrue(facts.hasAudio);
    }

    @Test
    public void behindTheCheckARecordingWithoutAnAacEncoderEndsWithoutSound() throws Exception {
        ShadowMediaCodecList.reset();
        Media.registerVideoEncoder();

        StubMedia.Mp4 facts = recordThreeFramesBehindTheCheck();

        assertEquals(300000, facts.durationUs);
        assertFalse(facts.hasAudio);
    }

    /** The engine's recording with sound, driven directly on the player (handle: the private mNativePlayer). */
    private StubMedia.Mp4 recordThreeFramesBehindTheCheck() throws InterruptedException {
        long handle = ReflectionHelpers.getField(player, "mNativePlayer");
        String file = tmp.getRoot() + "/temp_video.mp4";
        Media.run(() -> {
            SXVideo.nPlayerRecord(handle, file, true);
            SXVideo.nPlayerStep1(handle, 1);
            SXVideo.nPlayerStep1(handle, 2);
            SXVideo.nPlayerStep1(handle, 1);
            SXVideo.nPlayerStopRecord(handle);
        });
        return StubMedia.mp4(file);
    }

    @Test
    public void anAudioTrackJoinsThePreviewOnceAndUnreadableFilesNever() throws Exception {
        File wav = tmp.newFile("voice.wav");
        StubMedia.writeWav(wav, 44100, 300);
        AudioTrack track = new AudioTrack(wav.getPath());

        assertTrue(player.addAudioTrack(track));
        assertFalse(player.addAudioTrack(track));
        assertTrue(player.removeAudioTrack(track));
        assertFalse(player.removeAudioTrack(track));
        assertFalse(player.addAudioTrack(new AudioTrack(tmp.newFile("notes.txt").getPath())));
    }
}
