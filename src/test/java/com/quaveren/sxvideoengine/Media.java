/*
 * Sets up the fake device and the inputs the engine tests rely on. registerEncoders puts an H.264
 * and an AAC encoder into Robolectric's codec list. The file helpers write a stub .mp4, a template
 * folder or a PNG, and run and await drive work to completion before a test asserts. Encoders must
 * be registered before a compositor runs. Callbacks the engine posts to the main looper are
 * delivered only when run or await idles it.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * What the engine tests share: the device's encoders, input files the tests make, a listener that logs what a
 * render reports, and a bounded wait that runs the main looper.
 */
final class Media {

    /**
     * Static helpers only; no instances are made.
     */
    private Media() {
    }

    /** An H.264 encoder first (the video encoder reads entry 0), then an AAC encoder with room for a PCM frame. */
    static void registerEncoders() {
        registerVideoEncoder();
        // The AAC entry advertises mono at 44100 Hz and no profile levels.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1))
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        // The shadow codec uses 4096-byte input and output buffers and copies each input buffer to
        // the output unchanged, so no real encoding takes place.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    static void registerVideoEncoder() {
        // High profile at level 4 is the only profile-level entry, and the surface colour format
        // lets the encoder take its frames from a surface.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
    }

    /** Writes an .mp4 header of the given size and length and gives its facts to MediaMetadataRetriever. */
    static String video(String path, int width, int height, int frames, int fps, boolean audio) throws IOException {
        // writeMp4 takes fps before frames, the reverse of this method's parameter order.
        StubMedia.writeMp4(new File(path), width, height, fps, frames, audio);
        // Without this step the file has no metadata, which the compositor tests use to make an
        // input that fails.
        StubMedia.register(path);
        return path;
    }

    /**
     * A template folder whose config.json has a main comp of the size, rate, frames and background colour, and one
     * media slot, "clip".
     */
    static String template(File folder, int width, int height, int fps, int frames, String background)
            throws IOException {
        folder.mkdirs();
        // The background string goes between quotes as given, so it must already be valid inside a
        // JSON string.
        String config = "{\"w\":" + width + ",\"h\":" + height + ",\"fr\":" + fps + ",\"ip\":0,\"op\":" + frames
                + ",\"bg\":\"" + background + "\",\"layers\":[{\"nm\":\"clip\",\"ty\":2}]}";
        Files.write(new File(folder, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        return folder.getPath();
    }

    /** A small PNG. */
    static String image(String path, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the ARGB colour before the bitmap is compressed to
        // PNG.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /** Runs a job on a thread of its own, for at most 10 s, then the main looper. */
    static void run(Runnable job) throws InterruptedException {
        // The thread is named "job" so a test can check which thread a callback ran on.
        Thread thread = new Thread(job, "job");
        thread.start();
        // join waits at most 10 s, and a thread still alive after that fails the test.
        thread.join(10000);
        if (thread.isAlive()) {
            fail("timed out");
        }
        // Idling afterwards delivers whatever the job posted to the main looper, such as listener
        // calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked first, so one that is already true returns without idling;
        // otherwise each round checks the deadline, idles, sleeps 5 ms and checks again.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Logs what a render reports, in order: "start", "update N", "cancel", "finish true|false message". */
    static final class Log implements SXRenderListener {
        /**
         * Events are kept in arrival order; last() throws IndexOutOfBoundsException when none
         * arrived.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onUpdate(int progress) {
            events.add("update " + progress);
        }

        @Override
        public void onFinish(boolean success, String message) {
            // An empty message leaves a trailing space, which gives the "finish true " the tests
            // expect.
            events.add("finish " + success + " " + message);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        String last() {
            return events.get(events.size() - 1);
        }
    }
}
