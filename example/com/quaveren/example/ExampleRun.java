package com.quaveren.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaveren.sxedit.SXEditManager;
import com.quaveren.sxedit.SXEditOptions;
import com.quaveren.sxedit.SXMediaTrack;
import com.quaveren.sxedit.SXTextTrack;
import com.quaveren.sxedit.SXTrack;
import com.quaveren.sxedit.SXTrackGroup;
import com.quaveren.sxvideoengine.SXRenderListener;
import com.quaveren.sxvideoengine.SXTemplate;
import com.quaveren.sxvideoengine.SXTemplateRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What an app does with the SDK, run on the Robolectric host: its main thread is the paused main looper, so the
 * example idles it while it waits for the SDK's callbacks. Started by {@link Example}, never by a test command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final long WAIT_MS = 60_000;

    @Test
    public void start() {
        List<String> args = Arrays.asList(System.getProperty(Example.ARGS, "").split("\n"));
        if (args.size() < 3 || args.get(0).isEmpty()) {
            System.out.println("usage: <output.mp4> <template-folder> <image-or-video>...");
            return;
        }
        exportEdit(args.get(0), args.subList(2, args.size()));
        renderTemplate(args.get(1), args.get(0).replaceFirst("(\\.mp4)?$", "-template.mp4"));
    }

    private static boolean usable(String path) {
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            System.out.println("skipped " + path + ": " + (file.exists() ? "empty" : "missing"));
            return false;
        }
        return true;
    }

    private static void exportEdit(String output, List<String> mediaPaths) {
        SXEditManager edit = new SXEditManager(new SXEditOptions(720, 1280, 30));
        SXTrackGroup mediaGroup = edit.addNewGroup();
        double time = 0;
        for (String path : mediaPaths) {
            SXMediaTrack track = usable(path) ? edit.createMediaTrack(path) : null;
            if (track != null && mediaGroup.addTrack(track, time)) {
                time += track.getDuration();
            } else if (track == null && new File(path).length() > 0) {
                System.out.println("skipped " + path + ": not an image or video");
            }
        }
        if (time == 0) {
            System.out.println("edit: no media to export");
            edit.destroy();
            return;
        }
        SXTextTrack title = edit.createTextTrack(time);
        title.setContent("SXVideo example");
        edit.addNewGroup().addTrack(title, 0);

        System.out.println("edit: " + edit.getSize().getWidth() + "x" + edit.getSize().getHeight() + " at "
                + edit.getFps() + " fps, " + edit.getDuration() + " s");
        for (SXTrackGroup group : edit.getGroups()) {
            for (SXTrack track : group.getTracks()) {
                System.out.println("  " + track + " at " + track.getDisplayTime() + " s for " + track.getDuration() + " s");
            }
        }
        AtomicBoolean finished = new AtomicBoolean();
        edit.setRenderListener(new SXEditManager.RenderListener() {
            private int mPercent = -1;

            @Override
            public void renderProgress(float progress) {
                int percent = (int) (progress * 100);
                if (percent / 10 != mPercent / 10) {
                    System.out.println("export: " + percent + " %");
                }
                mPercent = percent;
            }

            @Override
            public void renderFinished(String outputVideoPath) {
                System.out.println("export finished: " + outputVideoPath + " (" + new File(outputVideoPath).length()
                        + " bytes)");
                finished.set(true);
            }

            @Override
            public void renderFailed(String outputVideoPath) {
                System.out.println("export failed: " + outputVideoPath);
                finished.set(true);
            }
        });
        edit.render(output);
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (!finished.get() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (!finished.get()) {
            System.out.println("export did not finish");
        }
        edit.destroy();
    }

    private static void renderTemplate(String folder, String output) {
        if (!usable(folder) || !new File(folder, "config.json").isFile()) {
            System.out.println("template: " + folder + " is no template folder (no config.json)");
            return;
        }
        SXTemplate template;
        try {
            template = new SXTemplate(folder, SXTemplate.TemplateUsage.kForRender);
        } catch (RuntimeException e) {
            System.out.println("template: " + folder + " could not be loaded: " + e.getMessage());
            return;
        }
        System.out.println("template: " + template.mainCompWidth() + "x" + template.mainCompHeight() + " at "
                + template.frameRate() + " fps, " + template.configDuration() + " frames");
        SXTemplateRender render = new SXTemplateRender(template, null, output);
        render.setRenderListener(new SXRenderListener() {
            @Override
            public void onStart() {
                System.out.println("template render started");
            }

            @Override
            public void onUpdate(int percentage) {
                System.out.println("template render: " + percentage + " %");
            }

            @Override
            public void onFinish(boolean success, String msg) {
                System.out.println("template render " + (success ? "finished" : "failed") + ": " + msg);
            }

            @Override
            public void onCancel() {
                System.out.println("template render cancelled");
            }
        });
        render.run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("template render error code " + render.getErrorCode() + ", output "
                + (new File(output).exists() ? "written" : "not written"));
        template.release();
    }
}
