package com.quaveren.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The SDK's example. Robolectric is the Android host here, so the work runs in {@link ExampleRun} under its runner;
 * this only hands over the command line.
 * <p>
 * Usage: {@code Example <output.mp4> <template-folder> <image-or-video>...}: builds an edit from the media files (a
 * media track per file and a text track), exports it to output.mp4, then loads the template folder and renders it
 * beside the output (the licence check stays in force, so that render ends with the licence error).
 */
public class Example {
    static final String ARGS = "example.args";

    public static void main(String[] args) {
        System.setProperty(ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
