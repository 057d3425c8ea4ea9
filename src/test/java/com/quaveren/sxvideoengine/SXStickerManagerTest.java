package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** T12: stickers on a committed template, through SXTemplate.getStickerManager as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SXStickerManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SXTemplate template;
    private SXStickerManager manager;

    @Before
    public void setUp() throws Exception {
        template = template("a");
        template.commit();
        manager = template.getStickerManager();
    }

    private SXTemplate template(String name) throws Exception {
        File folder = tmp.newFolder(name);
        Files.write(new File(folder, "config.json").toPath(),
                "{\"w\":720,\"h\":1280,\"fr\":30,\"ip\":0,\"op\":90}".getBytes(StandardCharsets.UTF_8));
        return new SXTemplate(folder.getPath(), SXTemplate.TemplateUsage.kForPreview);
    }

    private String image(String name, int w, int h) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void placesTransformsAndFindsSticker() throws Exception {
        String id = manager.addSticker(image("s.png", 200, 100));
        manager.setStickerPosition(id, 100, 300);
        assertArrayEquals(new float[]{100, 300, 300, 300, 300, 400, 100, 400}, manager.getStickerBoundingBox(id),
                1e-3f);
        assertNull(manager.getStickerAtPoint(200, 500));

        // Steps about the centre (200, 350), then a move.
        manager.stickerScale(id, 2, 2, 200, 350);
        manager.stickerRotate(id, 90, 200, 350);
        manager.stickerTranslate(id, 10, -20);
        assertArrayEquals(new float[]{110, 280}, manager.getStickerPosition(id), 1e-3f);
        assertArrayEquals(new float[]{2, 2}, manager.getStickerScale(id), 1e-3f);
        assertEquals(90, manager.getStickerRotation(id), 1e-3f);
        assertArrayEquals(new float[]{310, 130, 310, 530, 110, 530, 110, 130}, manager.getStickerBoundingBox(id),
                1e-3f);
        assertEquals(id, manager.getStickerAtPoint(200, 500));
        assertNull(manager.getStickerAtPoint(400, 300));

        String top = manager.addSticker(image("t.png", 50, 50));
        manager.setStickerPosition(top, 180, 480);
        assertEquals(top, manager.getStickerAtPoint(200, 500));
    }

    @Test
    public void replacesAndTransformsSource() throws Exception {
        String id = manager.addSticker(image("s.png", 200, 100));
        String photo = image("photo.png", 400, 400);
        assertFalse(manager.replaceSource(id, 1, photo));
        assertFalse(manager.replaceSource(id, 0, tmp.newFile("not-an-image.png").getPath()));
        assertTrue(manager.replaceSourceAdapt(id, 0, photo));

        manager.sourceTranslate(id, 0, 5, 6);
        manager.sourceRotate(id, 0, 30);
        manager.sourceScale(id, 0, 2, 2);
        SXStickerManager.StickerInfo.SourceData source = manager.getStickerInfo().stickers.get(id).sourceData.get(0);
        assertEquals(photo, source.path);
        assertEquals(5, source.transform.px, 1e-3f);
        assertEquals(6, source.transform.py, 1e-3f);
        assertEquals(0.5f, source.transform.scaleX, 1e-3f);
        assertEquals(30, source.transform.rotation, 1e-3f);
    }

    @Test
    public void savedStickersRestoreWithNewIds() throws Exception {
        String id = manager.addSticker(image("s.png", 200, 100));
        manager.setStickerPosition(id, 40, 50);
        manager.setStickerScale(id, 1.5f, 1.5f);
        manager.setStickerRotation(id, 45);
        String photo = image("photo.png", 20, 20);
        manager.replaceSource(id, 0, photo);
        manager.sourceTranslate(id, 0, 7, 8);
        String text = manager.addSticker(image("t.png", 50, 50));
        manager.replaceSource(text, 0, "Hi", false);
        SXStickerManager.StickerInfo info = manager.getStickerInfo();
        assertNull(info.stickers.get(text).sourceData.get(0).transform);

        SXTemplate other = template("b");
        other.commit();
        SXStickerManager restored = other.getStickerManager();
        restored.addWithStickerInfo(info);
        SXStickerManager.StickerInfo back = restored.getStickerInfo();
        String[] ids = back.stickers.keySet().toArray(new String[0]);
        assertEquals(2, ids.length);
        assertNotEquals(id, ids[0]);
        assertArrayEquals(new float[]{40, 50}, restored.getStickerPosition(ids[0]), 1e-3f);
        assertArrayEquals(new float[]{1.5f, 1.5f}, restored.getStickerScale(ids[0]), 1e-3f);
        assertEquals(45, restored.getStickerRotation(ids[0]), 1e-3f);
        SXStickerManager.StickerInfo.SourceData source = back.stickers.get(ids[0]).sourceData.get(0);
        assertEquals(photo, source.path);
        assertEquals(7, source.transform.px, 1e-3f);
        assertEquals(8, source.transform.py, 1e-3f);
        assertEquals("Hi", back.stickers.get(ids[1]).sourceData.get(0).path);
        assertNull(back.stickers.get(ids[1]).sourceData.get(0).transform);
    }

    @Test
    public void pausesRemovesAndRefuses() throws Exception {
        SXTemplate uncommitted = template("b");
        assertNull(uncommitted.getStickerManager());
        assertNull(manager.addSticker(""));
        assertNull(manager.addSticker(tmp.newFile("empty.png").getPath()));

        String id = manager.addSticker(image("s.png", 20, 20));
        manager.pause(id);
        assertTrue(manager.paused(id));
        manager.resume(id);
        assertFalse(manager.paused(id));

        assertTrue(manager.removeSticker(id));
        assertFalse(manager.removeSticker(id));
        assertNull(manager.getStickerAtPoint(10, 10));
        assertNull(manager.getStickerBoundingBox(id));
        assertTrue(manager.getStickerInfo().stickers.isEmpty());
    }

    @Test
    public void editsRedrawTheCurrentFrameOnceAPlayerIsSet() throws Exception {
        String id = manager.addSticker(image("s.png", 20, 20));
        SXPlayerSurfaceView view = new SXPlayerSurfaceView(RuntimeEnvironment.getApplication());
        SXTemplatePlayer player = view.setTemplate(template);
        List<Integer> shown = new CopyOnWriteArrayList<>();
        view.setPlayCallback(new SXTemplatePlayer.PlayStateListener() {
            @Override
            public void onProgressChanged(int frame) {
                shown.add(frame);
            }

            @Override
            public void onFinish() {
            }
        });
        ShadowLooper looper = shadowOf(player.getHandler().getLooper());
        player.seek(5);
        looper.idle();
        manager.stickerTranslate(id, 1, 1);
        looper.idle();
        assertEquals(List.of(5), shown);
        manager.setPlayer(player);
        manager.stickerTranslate(id, 1, 1);
        looper.idle();
        assertEquals(List.of(5, 5), shown);
        player.stop();
    }
}
