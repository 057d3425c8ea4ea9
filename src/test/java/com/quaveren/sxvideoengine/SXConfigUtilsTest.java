/*
 * Reads a fixed config string through SXConfigUtils and checks the size, rate and duration it
 * derives. It also checks which layers count as replaceable and over what time, and how slots map
 * to input files. The last test covers which malformed inputs throw and which merely come out
 * invalid.
 */
package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** T18: a config JSON inspected without a template. */
@RunWith(RobolectricTestRunner.class)
public class SXConfigUtilsTest {
    /**
     * The config is 720x1280 at 25 fps over frames 0 to 75, so 3 s. It has media slots a (frames
     * 0–25) and b (25–75), a text layer title of type 5 and a bg layer of type 1.
     */
    private static final String CONFIG = "{\"v\":\"5.6.0\",\"w\":720,\"h\":1280,\"fr\":25,\"ip\":0,\"op\":75,"
            + "\"description\":\"two photos\",\"layers\":[{\"nm\":\"a\",\"ty\":2,\"ip\":0,\"op\":25},"
            + "{\"nm\":\"b\",\"ty\":2,\"ip\":25,\"op\":75},{\"nm\":\"title\",\"ty\":5},{\"nm\":\"bg\",\"ty\":1}]}";

    @Test
    public void inspectsConfig() {
        // With 1 as the count, both media slots relate to file 0; with 2, file 1's first related
        // asset is b.
        SXConfigUtils config = new SXConfigUtils(CONFIG, 1);
        assertTrue(config.isValid());
        assertEquals(3f, config.getDuration(), 1e-6);
        assertEquals(25f, config.getFps(), 1e-6);
        assertEquals(720, config.getWidth());
        assertEquals(1280, config.getHeight());
        assertEquals(SXTemplate.NORMAL_TEMPLATE | SXTemplate.POWER_TEXT, config.getTemplateType());
        assertEquals("5.6.0", config.getVersion());
        assertEquals("two photos", config.getDescription());

        List<SXTemplateAsset> assets = config.getReplaceableAssets();
        // a, b and title are replaceable and bg is not; the list is built once and the same
        // instance is returned after that.
        assertEquals(3, assets.size());
        assertSame(assets, config.getReplaceableAssets());
        assertEquals(2, config.getRelatedAssetForFile(0).size());
        List<SXTemplateAssetTimeRange> ranges = config.getReplaceableAssetTimeRange();
        assertEquals("b", ranges.get(1).getKey());
        // b's frames 25 and 75 at 25 fps give 1 s and 3 s.
        assertEquals(1f, ranges.get(1).getInPoint(), 1e-6);
        assertEquals(3f, ranges.get(1).getOutPoint(), 1e-6);
        SXTemplateAsset title = config.getAssetByUIKey("title");
        assertEquals(SXTemplateAsset.SX_REPLACE_TYPE_TEXT, title.getReplaceType());
        assertFalse(config.getAssetByUIKey("bg").isReplaceable());
        assertNull(config.getAssetByUIKey("none"));
        config.release();

        assertEquals("b", new SXConfigUtils(CONFIG, 2).getRelatedAssetForFile(1).get(0).getUIKey());
        // The string form takes replacement values keyed by UI key, and title's asset JSON then
        // carries "Hi".
        assertTrue(new SXConfigUtils(CONFIG, "{\"title\":\"Hi\"}").getAssetByUIKey("title").getAsstJson()
                .contains("Hi"));
    }

    @Test
    public void refusesEmptyOrUnreadableJson() {
        // Empty input and a negative count throw IllegalArgumentException. Text that does not
        // parse, or a replacement key absent from the config, throws IllegalStateException.
        // Parseable JSON lacking the other fields only comes out invalid.
        assertThrows(IllegalArgumentException.class, () -> new SXConfigUtils(""));
        assertThrows(IllegalArgumentException.class, () -> new SXConfigUtils(CONFIG, -1));
        assertThrows(IllegalStateException.class, () -> new SXConfigUtils("not json"));
        assertThrows(IllegalStateException.class, () -> new SXConfigUtils(CONFIG, "{\"none\":\"x\"}"));
        assertFalse(new SXConfigUtils("{\"w\":720}").isValid());
    }
}
