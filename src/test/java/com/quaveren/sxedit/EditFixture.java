/*
 * Builds the inputs the editor tests need: PNG, MP4 and WAV files, and template folders with a
 * config.json. It also opens and closes edits with bounded waits. open runs the blocking
 * SXEditManager constructor on a throwaway thread, so a stuck render thread fails the test instead
 * of hanging it. awaitDestroyed polls until the native handle drops to 0.
 */
package com.quaveren.sxedit;

import android.graphics.Bitmap;

import com.quaveren.sxvideoengine.StubMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Input files the editor tests make, and an edit opened with a bounded wait (its constructor blocks until the
 * "SXPlayer" thread has made the native edit).
 */
final class EditFixture {

    private EditFixture() {
    }

    static SXEditManager open(SXEditOptions options) throws Exception {
        return open(options, null);
    }

    /** New edit of the options, restored from json when it is not null; fails after 5 s. */
    static SXEditManager open(SXEditOptions options, String json) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The constructor runs on the executor's thread, so get can time out. A hang then
            // surfaces as a TimeoutException on the test thread.
            return executor.submit(() -> json == null ? new SXEditManager(options) : new SXEditManager(options, json))
                    .get(5, TimeUnit.SECONDS);
        } finally {
            // Interrupts the worker if the constructor is still blocked after a timeout, so no
            // executor thread outlives the call.
            executor.shutdownNow();
        }
    }

    /** Waits (at most 5 s) until destroy() has run on "SXPlayer". */
    static void awaitDestroyed(SXEditManager edit) throws InterruptedException {
        // destroy finishes later on "SXPlayer", so this polls the native handle. After 5 s it
        // returns without failing, and the caller's own asserts then show the timeout.
        long end = System.currentTimeMillis() + 5000;
        while (edit.getNativeManager() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG. PNG is lossless, so the quality
     * of 100 has no effect.
     */
    static String png(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** An .mp4 header: a video track of the size, frames at fps. */
    static String mp4(File dir, String name, int width, int height, int fps, int frames) throws IOException {
        File file = new File(dir, name);
        StubMedia.writeMp4(file, width, height, fps, frames, false);
        return file.getPath();
    }

    static String wav(File dir, String name, int sampleRate, int durationMs) throws IOException {
        File file = new File(dir, name);
        StubMedia.writeWav(file, sampleRate, durationMs);
        return file.getPath();
    }

    /** A template folder whose config.json has the size and ip..op frames at fr. */
    static String template(File dir, String name, int width, int height, int fps, int frames) throws IOException {
        File folder = new File(dir, name);
        folder.mkdirs();
        // For example, template(dir, "warm", 64, 64, 25, 50) writes w 64, h 64, fr 25, ip 0, op
        // 50, which lasts 50 / 25 = 2 s. The name goes in unescaped, so it must not contain a
        // quote.
        String config = "{\"w\":" + width + ",\"h\":" + height + ",\"fr\":" + fps + ",\"ip\":0,\"op\":" + frames
                + ",\"nm\":\"" + name + "\",\"v\":\"5.5.2\"}";
        Files.write(new File(folder, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        return folder.getPath();
    }
}
