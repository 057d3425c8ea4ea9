package com.quaveren.sxvideoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** T13: colour filters on a committed template, through SXFilter and SXTemplate as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class SXFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SXTemplate template;

    @Before
    public void setUp() throws Exception {
        template = new SXTemplate(folder("template", "{\"w\":720,\"h\":1280,\"fr\":30,\"ip\":0,\"op\":90}"),
                SXTemplate.TemplateUsage.kForPreview);
        template.commit();
    }

    private String folder(String name, String config) throws Exception {
        File folder = tmp.newFolder(name);
        Files.write(new File(folder, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        return folder.getPath();
    }

    private SXFilter filter(String name) throws Exception {
        return new SXFilter(folder(name, "{\"nm\":\"" + name + "\",\"v\":\"1.0\"}"));
    }

    @Test
    public void setsFilterAndItsAlpha() throws Exception {
        SXFilter warm = filter("warm");
        assertEquals("warm", warm.getName());
        assertNotNull(template.setFilter(warm));
        assertSame(warm, template.getCurrentFilter());
        assertEquals(1f, template.getFilterAlpha(), 0);
        template.setFilterAlpha(0.4f);
        assertEquals(0.4f, template.getFilterAlpha(), 0);
        template.setFilterAlpha(3f);
        assertEquals(1f, template.getFilterAlpha(), 0);
    }

    @Test
    public void transitionEndsOnlyAtOneAndParksTheOldFilterOpposite() throws Exception {
        SXFilter warm = filter("warm");
        SXFilter cool = filter("cool");
        template.setFilter(warm);
        template.setFilterAlpha(0.5f);
        template.transitToFilter(1f, SXFilter.SXFilterTransitDirection.kLeftToRight);
        assertSame(warm, template.getCurrentFilter());

        assertNotNull(template.preloadFilter(cool, SXFilter.SXFilterTransitDirection.kLeftToRight));
        template.transitToFilter(0.5f, SXFilter.SXFilterTransitDirection.kLeftToRight);
        assertSame(warm, template.getCurrentFilter());
        template.transitToFilter(1.5f, SXFilter.SXFilterTransitDirection.kLeftToRight);
        assertSame(cool, template.getCurrentFilter());
        assertEquals(1f, template.getFilterAlpha(), 0);

        template.transitToFilter(1f, SXFilter.SXFilterTransitDirection.kRightToLeft);
        assertSame(warm, template.getCurrentFilter());
        assertEquals(0.5f, template.getFilterAlpha(), 0);
    }

    @Test
    public void noFilterHasNoAlpha() throws Exception {
        assertEquals(0, template.getFilterAlpha(), 0);
        SXFilter missing = new SXFilter(new File(tmp.getRoot(), "missing").getPath());
        assertNull(missing.getName());
        assertNull(template.setFilter(missing));
        assertEquals(0, template.getFilterAlpha(), 0);

        template.setFilter(filter("warm"));
        template.setFilter(null);
        assertNull(template.getCurrentFilter());
        assertEquals(0, template.getFilterAlpha(), 0);
    }
}
