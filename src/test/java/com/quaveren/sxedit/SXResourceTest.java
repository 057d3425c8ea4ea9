/*
 * Builds resources from fixture files in a temporary folder and checks what each one reports:
 * path, kind, file type, size, duration, audio facts and the free-form field map. A resource is
 * read when it is constructed. After destroy it has lost its facts, and a missing file or a plain
 * folder gives an invalid resource of unknown file type.
 */
package com.quaveren.sxedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SXResourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsAResourceFromItsFile() throws Exception {
        String path = EditFixture.mp4(tmp.getRoot(), "v.mp4", 320, 240, 25, 50);
        SXResource video = new SXResource(SXResourceType.Media, path);
        assertTrue(video.isValid());
        assertEquals(path, video.getResourcePath());
        assertEquals(SXResourceType.Media, video.getType());
        assertEquals(SXFileType.VideoFile, video.getFileType());
        assertEquals(320, video.getSize().getWidth());
        assertEquals(240, video.getSize().getHeight());
        // The expected 2.0 s equals 50 / 25, the fixture's last two arguments.
        assertEquals(2.0, video.getDuration(), 1e-9);

        video.setField("k", "v");
        video.setField("j", "w");
        assertEquals("v", video.getField("k"));
        video.removeField("j");
        // After "j" is removed only the "k" entry is left, so getFields compares equal to a
        // one-entry map.
        assertEquals(Collections.singletonMap("k", "v"), video.getFields());
        video.clearField();
        assertTrue(video.getFields().isEmpty());

        // Once destroyed, the resource reports no size and an unknown file type, the same as a
        // resource whose file is missing.
        video.destroy();
        assertFalse(video.isValid());
        assertNull(video.getSize());
        assertEquals(SXFileType.UnknownFile, video.getFileType());
    }

    @Test
    public void factsDependOnTheKindOfFile() throws Exception {
        SXResource image = new SXResource(SXResourceType.Sticker,
                EditFixture.png(tmp.getRoot(), "i.png", 40, 30));
        assertEquals(SXFileType.ImageFile, image.getFileType());
        assertEquals(SXResourceType.Sticker, image.getType());
        assertEquals(30, image.getSize().getHeight());
        SXResource sound = new SXResource(SXResourceType.Media, EditFixture.wav(tmp.getRoot(), "a.wav", 8000, 250));
        assertEquals(SXFileType.AudioFile, sound.getFileType());
        assertEquals(8000, sound.getSampleRate(), 0);
        assertEquals(1, sound.getChannels());
        // The 250 passed to the fixture gives 0.25 s, and a sound file has no size.
        assertEquals(0.25, sound.getDuration(), 1e-9);
        assertNull(sound.getSize());
        SXResource template = new SXResource(SXResourceType.Template,
                EditFixture.template(tmp.getRoot(), "t", 200, 100, 20, 60));
        assertTrue(template.isValid());
        // The 3.0 equals 60 / 20, the fixture's last two arguments.
        assertEquals(3.0, template.getDuration(), 1e-9);
        SXResource missing = new SXResource(SXResourceType.Media, new File(tmp.getRoot(), "no.mp4").getPath());
        assertFalse(missing.isValid());
        assertEquals(SXFileType.UnknownFile, missing.getFileType());
        // A plain folder given as a template path is not valid.
        assertFalse(new SXResource(SXResourceType.Template, tmp.getRoot().getPath()).isValid());
    }
}
