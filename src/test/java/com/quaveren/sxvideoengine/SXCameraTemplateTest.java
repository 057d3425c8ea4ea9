/*
 * Builds camera templates from an SXCamera, previews one in an SXPlayerSurfaceView and checks how
 * the view measures it. It then sets beauty, chroma key and face reshape values on an
 * SXCameraTemplate read from a config.json in a temporary folder. A template must be committed
 * before settings are attached. On an uncommitted one, setCameraTemplate throws and the settings
 * keep their defaults.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** T14: camera templates, from SXCamera through SXTemplate, the preview view and SXCameraTemplate. */
@RunWith(RobolectricTestRunner.class)
public class SXCameraTemplateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SXCameraTemplate cameraTemplate() throws Exception {
        File folder = tmp.newFolder("beauty");
        // A config named beauty with a size of 360x640 is enough for isValid to hold.
        Files.write(new File(folder, "config.json").toPath(),
                "{\"nm\":\"beauty\",\"w\":360,\"h\":640}".getBytes(StandardCharsets.UTF_8));
        return new SXCameraTemplate(folder.getPath());
    }

    @Test
    public void previewsCameraTemplateWithItsSettings() throws Exception {
        SXTemplate template = SXTemplate.createCameraTemplate(360, 640, 25, new SXCamera(720, 1280, 30));
        assertTrue(template.commit());
        // A camera template has no fixed end, so its real duration is Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, template.realDuration());
        SXPlayerSurfaceView view = new SXPlayerSurfaceView(RuntimeEnvironment.getApplication());
        SXTemplatePlayer player = view.setTemplate(template);
        // Within 1080x1080 the 360x640 template keeps its aspect: the height is 1080 and the width
        // 1080 * 360 / 640 = 607.5, which comes out as 607.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST));
        assertEquals(607, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
        player.stop();

        SXCameraTemplate settings = cameraTemplate();
        assertTrue(settings.isValid());
        // Once the settings are attached to the committed template, the setters below report true
        // and their values read back.
        template.setCameraTemplate(settings);
        assertTrue(settings.enableBeauty());
        assertTrue(settings.beautyEnabled());
        assertTrue(settings.setBlurAmount(0.6f));
        assertTrue(settings.setWhiten(0.2f));
        assertEquals(0.6f, settings.getBlurAmount(), 0);
        assertEquals(0.2f, settings.getWhiten(), 0);
        settings.setChromaKeyColor(Color.GREEN);
        settings.setChromaKeySimilarity(0.3f);
        assertEquals(Color.GREEN, settings.getChromaKeyColor());
        assertEquals(0.3f, settings.getChromaKeySimilarity(), 0);
        assertTrue(settings.setFaceReshapeEnable(true));
        assertTrue(settings.setBigEye(40));
        assertTrue(settings.isFaceReshapeEnabled());
        assertEquals(40, settings.getBigEye());
    }

    @Test
    public void cameraIsTheFrameSourceOfItsTemplate() {
        SXTemplate template = new SXTemplate(new SXCamera(480, 270, 30));
        assertTrue(template.commit());
        // Built from the camera alone, the template takes the camera's 480x270 and 30 fps as its
        // output.
        assertEquals(480, template.getOutputWidth());
        assertEquals(270, template.getOutputHeight());
        assertEquals(30, template.frameRate());
    }

    @Test
    public void settingsNeedACommittedTemplate() throws Exception {
        SXTemplate template = SXTemplate.createCameraTemplate(360, 640, 25, new SXCamera(720, 1280, 30));
        SXCameraTemplate settings = cameraTemplate();
        // The template was never committed, so attaching throws, and the settings' setters return
        // false, leaving big eye at 0 and face reshape off.
        assertThrows(IllegalStateException.class, () -> template.setCameraTemplate(settings));
        assertFalse(settings.setBlurAmount(0.6f));
        assertFalse(settings.setBigEye(40));
        assertEquals(0, settings.getBigEye());
        assertFalse(settings.isFaceReshapeEnabled());
        // A folder without config.json gives an invalid template.
        assertFalse(new SXCameraTemplate(new File(tmp.getRoot(), "missing").getPath()).isValid());
    }
}
