/*
 * After SXVideo.initAssetManager is given the running test application and a temporary folder
 * path, License.instance()._getUserBundle() must report that application's package name, so the
 * init call has to come before the read.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T21: the engine gets the app's context and a cache folder. */
@RunWith(RobolectricTestRunner.class)
public class SXVideoAssetManagerTest {
    /**
     * A fresh directory for each test, deleted afterwards, gives initAssetManager a cache path
     * that exists.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void contextGivesTheEngineTheAppsPackage() {
        Application app = RuntimeEnvironment.getApplication();
        SXVideo.initAssetManager(app, tmp.getRoot().getPath());
        assertEquals(app.getPackageName(), License.instance()._getUserBundle());
    }
}
