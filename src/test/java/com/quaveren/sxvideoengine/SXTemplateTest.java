package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.quaveren.common.editable.SXEditable;
import com.quaveren.common.editable.SXInterpolatorType;
import com.quaveren.sxedit.SXCustomSourceProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** T2-T5, T7, T17: a template folder written by the test, through SXTemplate as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SXTemplateTest {
    /** 3 s at 25 fps, two photo/video slots and a title. */
    private static final String CONFIG = "{\"v\":\"5.6.0\",\"nm\":\"demo\",\"w\":720,\"h\":1280,\"fr\":25,"
            + "\"ip\":0,\"op\":75,\"bg\":\"#FF336699\",\"assets\":[{\"id\":\"img_0\",\"w\":720,\"h\":1280,"
            + "\"u\":\"images/\",\"p\":\"img_0.png\"},{\"id\":\"img_1\",\"w\":360,\"h\":640,\"u\":\"images/\","
            + "\"p\":\"img_1.png\"}],\"layers\":[{\"nm\":\"photo\",\"ty\":2,\"refId\":\"img_0\",\"ks\":{"
            + "\"o\":{\"k\":100},\"p\":{\"k\":[360,640]}}},{\"nm\":\"clip\",\"ty\":2,\"refId\":\"img_1\"},"
            + "{\"nm\":\"title\",\"ty\":5,\"w\":600,\"h\":100,\"t\":{\"d\":{\"k\":[{\"s\":{\"t\":\"Hello\"}}]}}}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File folder;
    private String png;
    private String mp4;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("template");
        Files.write(new File(folder, "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        png = image("a.png", 40, 30);
        mp4 = tmp.newFile("clip.mp4").getPath();
        StubMedia.writeMp4(new File(mp4), 640, 360, 30, 90, true);
    }

    private String image(String name, int w, int h) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private SXTemplate template() {
        return new SXTemplate(folder.getPath(), SXTemplate.TemplateUsage.kForRender);
    }

    private static String file(String assetJson) throws Exception {
        JSONObject json = new JSONObject(assetJson);
        return json.getString("u") + json.getString("p");
    }

    @Test
    public void loadsAndInspectsTemplate() {
        SXTemplate t = template();
        assertEquals(720, t.mainCompWidth());
        assertEquals(1280, t.mainCompHeight());
        assertEquals(25, t.frameRate());
        assertEquals(75, t.configDuration());
        assertEquals(0xFF336699, t.backgroundColor());
        assertEquals("5.6.0", t.getVersion());
        assertEquals(-1, t.compareWithCurrentVersion());
        t.setBackgroundColor(0x80FF0000);
        assertEquals(0x80FF0000, t.backgroundColor());
        t.setResolutionRatio(SXTemplate.SXResolutionRatio.Ratio50);
        assertEquals(360, t.getOutputWidth());
        assertEquals(640, t.getOutputHeight());
        t.setResolutionRatio(1.5f);
        assertEquals(1080, t.getOutputWidth());

        SXTemplate fromJson = new SXTemplate(folder.getPath(), "{\"w\":320,\"h\":240,\"fr\":30,\"ip\":10,\"op\":40}",
                SXTemplate.ConfigType.kBodymovin, SXTemplate.TemplateUsage.kForPreview);
        assertEquals(320, fromJson.getOutputWidth());
        assertEquals(30, fromJson.configDuration());
        fromJson.release();
    }

    @Test
    public void refusesMissingFolderAndZeroSize() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> new SXTemplate("", SXTemplate.TemplateUsage.kForRender));
        assertThrows(IllegalArgumentException.class,
                () -> new SXTemplate(new File(folder, "none").getPath(), SXTemplate.TemplateUsage.kForRender));
        Files.write(new File(folder, "config.json").toPath(), "{\"h\":720,\"fr\":25}".getBytes(StandardCharsets.UTF_8));
        assertThrows(IllegalStateException.class, this::template);
        assertThrows(IllegalStateException.class, () -> new SXTemplate(folder.getPath(), "not json",
                SXTemplate.ConfigType.kBodymovin, SXTemplate.TemplateUsage.kForRender));
        assertTrue(new File(folder, "config.json").delete());
        assertThrows(IllegalStateException.class, this::template);
    }

    @Test
    public void fillsSlots() throws Exception {
        SXTemplate t = template();
        String missing = new File(folder, "missing.png").getPath();
        t.setReplaceableFilePaths(new String[]{png, missing}, false, true);
        assertArrayEquals(new String[]{missing}, t.getUnsupportedFiles());
        assertEquals(png, file(t.getAssetJsonForUIKey("photo")));
        t.setReplaceableFilePaths(new String[]{png, mp4}, true, true);
        assertNull(t.getUnsupportedFiles());
        t.setFileForAsset("photo", mp4);
        assertEquals(mp4, file(t.getAssetJsonForUIKey("photo")));
        assertNull(t.getAssetJsonForUIKey("none"));

        assertTrue(t.setReplaceableJson("{\"photo\":\"" + png + "\",\"title\":\"Hi\"}"));
        assertEquals(png, file(t.getAssetJsonForUIKey("photo")));
        assertFalse(t.setReplaceableJson("{\"none\":\"" + png + "\"}"));
        assertFalse(t.setReplaceableJson("{\"clip\":\"" + missing + "\",\"title\":\"Lost\"}"));
        SXCustomSourceProvider provider = new SXCustomSourceProvider(360, 640, 25, 3, "cam", (source, time) -> 7);
        assertFalse(t.setReplaceableJson("{\"clip\":\"cam\"}"));
        assertTrue(t.setReplaceableJson("{\"clip\":\"cam\"}", Arrays.asList(provider)));
        assertTrue(new JSONObject(t.getAssetJsonForUIKey("clip")).has("provider"));

        List<String> drawn = new ArrayList<>();
        t.setTextRender(json -> {
            drawn.add(json);
            return png;
        });
        SXTemplate.setDefaultFont("Serif");
        assertTrue(t.commit());
        JSONObject text = new JSONObject(drawn.get(0));
        assertEquals("Hi", text.getString("text"));
        assertEquals("Serif", text.getString("fontFamily"));
        assertEquals(png, file(t.getAssetJsonForUIKey("title")));
    }

    @Test
    public void commitsAndEdits() throws Exception {
        SXTemplate t = template();
        assertEquals(0, t.realDuration());
        assertTrue(t.commit());
        assertTrue(t.commit());
        assertEquals(75, t.realDuration());
        assertEquals(1, t.getCompsForUIKey("photo").length);
        assertEquals(0, t.getCompsForUIKey("none").length);

        String original = new File(folder, "images/img_0.png").getPath();
        long segment = t.segmentThatUsesFile(original);
        assertNotEquals(0, segment);
        assertTrue(t.replaceFileForSegment(segment, original, png));
        assertFalse(t.replaceFileForSegment(segment, original, png));

        long layer = t.getLayerForUIKey("clip");
        assertEquals(0, t.getLayerForUIKey("none"));
        assertTrue(t.isLayerEnabled(layer));
        t.setLayerEnabled(layer, false);
        assertFalse(t.isLayerEnabled(layer));
        assertEquals(new Point(360, 640), t.getLayerSize(layer));
        assertTrue(t.setLayerAVSource(layer, mp4));
        assertFalse(t.setLayerAVSource(layer, new File(folder, "none.mp4").getPath()));
        assertEquals(mp4, file(t.getLayerAssetJson(layer)));

        String watermark = t.addWatermark(png, new Point(10, 10), new PointF(1, 1), 0, 3);
        assertNotNull(watermark);
        assertNotEquals(watermark, t.addWatermark(new String[]{png, mp4}, new Point(0, 0), new PointF(1, 1), 0, 3));
        assertNull(t.addWatermark(folder.getPath(), new Point(0, 0), new PointF(1, 1), 0, 3));

        t.setDynamicSubFiles("[\"" + mp4 + "\"]");
        assertEquals(mp4, file(t.getAssetJsonForUIKey("photo")));
        t.setDynamicSubTexts("[{\"drawTextId\":\"title\",\"mediaFilePath\":\"" + png + "\",\"text\":\"AAA\"}]",
                tmp.newFolder("texts").getPath());
        JSONObject title = new JSONObject(t.getAssetJsonForUIKey("title"));
        assertEquals("AAA", title.getString("t"));
        assertEquals(png, file(title.toString()));
    }

    @Test
    public void editsKeyframes() {
        SXTemplate t = template();
        List<String> editable = new ArrayList<>();
        for (SXEditable e : t.getEditableProperties()) {
            editable.add(e.getStreamKeyPath());
        }
        assertEquals(Arrays.asList("photo/o", "photo/p"), editable);
        assertNull(t.getStreamData("photo/o"));
        assertFalse(t.addKeyframe("photo/o", 0, 0f, SXInterpolatorType.LINEAR));

        t.commit();
        assertEquals(editable, t.getStreamsOfLayer("photo"));
        assertEquals(3, t.getReplaceStreams().size());
        assertEquals(100f, t.getStreamData("photo/o").getValue());
        assertTrue(t.setStreamDefaultValue("photo/o", 50f));
        assertFalse(t.setStreamDefaultValue("photo/p", 50f));
        assertEquals(50f, t.getStreamData("photo/o").getValue());

        assertTrue(t.addKeyframe("photo/o", 0, 0f, null));
        assertTrue(t.addKeyframe("photo/o", 1000, 100f, SXInterpolatorType.HOLD));
        assertTrue(t.getStreamData("photo/o").hasKeyframes());
        assertEquals(0.25f, (Float) t.getKeyframeInterpolateRatio("photo/o", 250).get("ratio"), 1e-4);
        assertTrue(t.setKeyframe("photo/o", 1000, 80f));
        assertFalse(t.setKeyframe("photo/o", 500, 80f));
        assertTrue(t.setKeyframeDifference("photo/o", 10f));
        assertTrue(t.addKeyframe("photo/o", 2000, 0f, SXInterpolatorType.LINEAR));
        assertTrue(t.addKeyframe("photo/p", 0, new float[]{0, 0}, new PointF(0, 0), new PointF(0, 1)));

        assertTrue(t.removeKeyframe("photo/o", 2000));
        assertFalse(t.removeKeyframe("photo/o", 2000));
        t.clearKeyframes("photo/o");
        assertFalse(t.getStreamData("photo/o").hasKeyframes());
        assertTrue(t.getKeyframeInterpolateRatio("photo/o", 500).isEmpty());
    }

    @Test
    public void usesVideoAsTemplate() throws Exception {
        StubMedia.register(mp4);
        SXTemplate t = new SXTemplate(mp4);
        assertEquals(640, t.mainCompWidth());
        assertEquals(360, t.mainCompHeight());
        assertEquals(30, t.frameRate());
        assertTrue(t.commit());
        assertEquals(90, t.realDuration());
        assertEquals(90, t.configDuration());
        assertEquals(640, t.getOutputWidth());
    }

    @Test
    public void checksSupport() throws Exception {
        String wav = tmp.newFile("a.wav").getPath();
        StubMedia.writeWav(new File(wav), 44100, 500);
        StubMedia.register(wav);
        StubMedia.register(mp4);
        assertEquals(1, SXCompositor.getVideoSupportType(mp4));
        assertEquals(0, SXCompositor.getVideoSupportType(png));
        assertEquals(0, SXCompositor.getVideoSupportType(""));

        SXTemplateRender render = new SXTemplateRender(template(), wav, tmp.getRoot() + "/out.mp4");
        assertTrue(render.checkAudioSupport());
        assertTrue(render.isAudioSupport(mp4));
        String silent = tmp.newFile("silent.mp4").getPath();
        StubMedia.writeMp4(new File(silent), 64, 64, 30, 30, false);
        StubMedia.register(silent);
        assertFalse(render.isAudioSupport(silent));
    }
}
