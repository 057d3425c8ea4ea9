package com.quaveren.sxvideoengine;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * A Timber tree writing each log line to a file per day in the given folder. Lines come from any
 * thread, so they are appended under a lock.
 */
class DiskTree extends Timber.Tree {
    private static final String PRIORITIES = "??VDIWEA";

    private final File mDir;
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    DiskTree(String dir) {
        mDir = new File(dir);
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Timber has already appended the stack trace of t to message.
        char level = priority >= Log.VERBOSE && priority <= Log.ASSERT ? PRIORITIES.charAt(priority) : '?';
        synchronized (this) {
            Date now = new Date();
            StringBuilder line = new StringBuilder(mTimeFormat.format(now)).append(' ').append(level);
            if (tag != null) {
                line.append('/').append(tag);
            }
            line.append(": ").append(message).append('\n');
            mDir.mkdirs();
            try (FileWriter writer = new FileWriter(new File(mDir, mDayFormat.format(now) + ".log"), true)) {
                writer.write(line.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
