/*
 * Writes a template config into a temporary folder, opens an edit and makes a template track from
 * it, then checks what the track derives from the config. Layer times, editable streams and
 * replaceable slots come from the config's layers. Keyframes and default values can be changed per
 * stream key path. Replace JSON fills the slots all or nothing, and a slot can point to a custom
 * source provider whose callback runs when the edit draws that frame.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.view.Surface;

import com.quaveren.common.editable.SXEditable;
import com.quaveren.common.editable.SXInterpolatorType;
import com.quaveren.common.editable.SXReplaceableStream;
import com.quaveren.sxedit.types.SXResourceType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** E14: a template folder written by the test, as a track of an edit. */
@RunWith(RobolectricTestRunner.class)
public class SXTemplateTrackTest {
    /** 3 s at 25 fps: a photo slot (0-2 s, opacity and position streams) and a title (1-3 s). */
    private static final String CONFIG = "{\"v\":\"5.6.0\",\"nm\":\"demo\",\"w\":720,\"h\":1280,\"fr\":25,"
            + "\"ip\":0,\"op\":75,\"assets\":[{\"id\":\"img_0\",\"w\":720,\"h\":1280,\"u\":\"images/\","
            + "\"p\":\"img_0.png\"}],\"layers\":[{\"nm\":\"photo\",\"ty\":2,\"refId\":\"img_0\",\"ip\":0,\"op\":50,"
            + "\"ks\":{\"o\":{\"k\":100},\"p\":{\"k\":[360,640]}}},{\"nm\":\"title\",\"ty\":5,\"ip\":25,\"op\":75,"
            + "\"w\":600,\"h\":100,\"t\":{\"d\":{\"k\":[{\"s\":{\"t\":\"Hello\"}}]}}}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SXEditManager edit;
    private SXTemplateTrack track;

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("template");
        Files.write(new File(folder, "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        edit = open(new SXEditOptions(720, 1280, 25));
        // createTemplateTrack reads config.json from the folder. Each test gets a fresh track, so
        // no track starts with keyframes.
        track = edit.createTemplateTrack(new SXResource(SXResourceType.Template, folder.getPath()));
    }

    @Test
    public void templateLayersAndStreamsComeFromItsConfig() {
        assertNotNull(track.getConfigUtils());
        // The photo layer runs from frame 0 to frame 50 at 25 fps, which is 2 s.
        assertEquals(2.0, track.getLayerDurationByUIKey("photo"), 1e-9);
        // The title's protect time is its own span, frames 25 to 75, which is 1 s to 3 s.
        assertArrayEquals(new double[]{1, 3}, track.getLayerProtectTimeByUIKey("title"), 1e-9);
        assertEquals(Arrays.asList("photo/o", "photo/p"), track.getStreamsOfLayer("photo"));
        // Index 1 is photo/p, which follows photo/o in the order of the layer's ks entries.
        SXEditable property = track.getEditableProperties().get(1);
        assertEquals("photo/p", property.getStreamKeyPath());
        assertEquals("p", property.getName());
        SXReplaceableStream title = track.getReplaceStreams().get(1);
        assertEquals("title", title.getStreamKeyPath());
        // There is one replaceable slot per layer: the image layer and the text layer.
        assertEquals(2, track.getReplaceStreams().size());

        assertEquals(100f, track.getStreamData("photo/o").getValue());
        assertTrue(track.setStreamDefaultValue("photo/o", 50f));
        assertEquals(50f, track.getStreamData("photo/o").getValue());
        assertTrue(track.addKeyframe("photo/p", 0, new float[]{0, 0}, SXInterpolatorType.LINEAR));
        assertTrue(track.addKeyframe("photo/p", 1000, new float[]{100, 200}, null));
        assertTrue(track.setKeyframe("photo/p", 1000, new float[]{100, 100}));
        // The difference is added to every keyframe, so {0,0} and {100,100} become {10,10} and
        // {110,110}.
        assertTrue(track.setKeyframeDifference("photo/p", new float[]{10, 10}));
        Map<String, ?> info = track.getKeyframeInterpolateRatio("photo/p", 500);
        assertEquals(0.5f, info.get("ratio"));
        // At 500 ms, halfway, the value is 10 + 0.5 * 100 = 60 on each axis.
        assertArrayEquals(new float[]{60, 60}, (float[]) info.get("value"), 1e-6f);
        assertTrue(track.getStreamData("photo/p").hasKeyframes());
        assertTrue(track.removeKeyframe("photo/p", 0));
        track.clearKeyframes("photo/p");
        assertFalse(track.getStreamData("photo/p").hasKeyframes());
    }

    @Test
    public void replaceJsonFillsTheSlots() throws Exception {
        String png = EditFixture.png(tmp.getRoot(), "me.png", 8, 8);
        track.setReplaceJson("{\"title\":\"Bye\",\"photo\":\"" + png + "\"}");
        assertEquals("Bye", track.getStreamData("title").getValue());
        assertEquals(png, track.getStreamData("photo").getValue());
        List<String> drawn = new CopyOnWriteArrayList<>();
        SXCustomSourceProvider camera = new SXCustomSourceProvider(720, 1280, 25, 3, "camera", (source, time) -> {
            drawn.add(source + "@" + time);
            return 1;
        });
        track.setReplaceJson("{\"photo\":\"camera\"}");
        // A value that names no known provider is not taken, so the png stays.
        assertEquals(png, track.getStreamData("photo").getValue());
        track.setReplaceJson("{\"photo\":\"camera\"}", Arrays.asList(camera));
        assertEquals("camera", track.getStreamData("photo").getValue());
        // each frame the edit draws of that slot asks the provider's renderer for a texture
        edit.addNewGroup().addTrack(track, 0);
        edit.setDisplaySurface(new Surface(new SurfaceTexture(0)));
        edit.seek(1.0);
        // Idling the looper of the edit's private render thread runs the draw queued by the seek.
        shadowOf(((HandlerThread) ReflectionHelpers.getField(edit, "mRenderThread")).getLooper()).idle();
        assertEquals(Arrays.asList("photo@1.0"), drawn);
        // all or nothing: an unknown key keeps every slot
        track.setReplaceJson("{\"title\":\"Again\",\"nope\":\"x\"}");
        assertEquals("Bye", track.getStreamData("title").getValue());
    }

    @Test
    public void unknownLayersAndStreamsGiveNothing() {
        assertEquals(0, track.getLayerDurationByUIKey("nope"), 0);
        assertArrayEquals(new double[]{0, 0}, track.getLayerProtectTimeByUIKey("nope"), 0);
        assertEquals(0, track.getStreamsOfLayer("nope").size());
        assertNull(track.getStreamData("photo/x"));
        // photo/o holds a scalar, so a two-value default is refused.
        assertFalse(track.setStreamDefaultValue("photo/o", new float[]{1, 2}));
        // photo/p holds two values, so a scalar keyframe is refused.
        assertFalse(track.addKeyframe("photo/p", 0, 5f, SXInterpolatorType.LINEAR));
        // A fresh track has no keyframe at 0, so setting or removing one fails.
        assertFalse(track.setKeyframe("photo/p", 0, new float[]{1, 1}));
        assertFalse(track.removeKeyframe("photo/p", 0));
        assertTrue(track.getKeyframeInterpolateRatio("photo/p", 0).isEmpty());
    }
}
