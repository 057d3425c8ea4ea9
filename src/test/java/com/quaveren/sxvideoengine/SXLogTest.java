package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import timber.log.Timber;

/** T22: engine lines reach logcat and files in a folder. */
@RunWith(RobolectricTestRunner.class)
public class SXLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    @Test
    public void logsToLogcatAndFolder() throws Exception {
        File dir = new File(tmp.getRoot(), "logs");
        SXLog.showInLogcat();
        SXLog.saveToLocal(dir.getPath());
        SXEngineCore.log(Log.WARN, "engine line");

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.WARN && l.msg.equals("engine line")));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.trim().endsWith("W: engine line"));
    }
}
