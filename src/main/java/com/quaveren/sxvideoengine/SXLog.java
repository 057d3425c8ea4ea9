package com.quaveren.sxvideoengine;

import android.text.TextUtils;

import timber.log.Timber;
import timber.log.Timber.DebugTree;

/**
 * Use this class to log messages.
 */
public class SXLog {
    private static String sDiskFolder;
    private static DebugTree sDebugTree;
    private static DiskTree sDiskTree;

    /**
     * The message would be shown in logcat.
     */
    public static synchronized void showInLogcat() {
        // Plants the logcat tree at most once, so repeated calls never duplicate output.
        if (sDebugTree == null) {
            sDebugTree = new DebugTree();
            Timber.plant(sDebugTree);
        }
    }

    /**
     * The message would be written to local files in the given folder.
     */
    public static synchronized void saveToLocal(String dir) {
        // The same folder again is ignored. A new folder replaces the old disk tree, so only one
        // folder is written at a time.
        if (TextUtils.isEmpty(dir) || dir.equals(sDiskFolder)) {
            return;
        }
        if (sDiskTree != null) {
            Timber.uproot(sDiskTree);
        }
        sDiskTree = new DiskTree(dir);
        sDiskFolder = dir;
        Timber.plant(sDiskTree);
    }
}
