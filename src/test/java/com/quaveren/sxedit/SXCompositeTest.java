/*
 * Builds a composite inside an edit, fills it with a group and a clip, nests it back into the edit
 * as a resource, then deletes it. The test traces sizes, frame counts and durations through each
 * step. It also checks that content in the composite stays out of the edit's own groups and
 * duration.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.PointF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SXCompositeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nestsACompositeWithItsOwnGroupsAndTracks() throws Exception {
        SXEditManager edit = open(new SXEditOptions(640, 360, 25));
        SXComposite composite = edit.createComposite(320, 240, 50);
        assertEquals(320, composite.getSize().getWidth());
        // The three-argument form takes width, height and frames. The rate comes from the edit's
        // 25 fps, so 50 frames gives 50 / 25 = 2.0 s.
        assertEquals(25, composite.getFps(), 0);
        assertEquals(2.0, composite.getDuration(), 1e-9);
        assertEquals(50, composite.getFrames());
        // With only a frame count, the composite takes the edit's 640x360 size.
        assertEquals(640, edit.createComposite(25).getSize().getWidth());
        assertEquals(composite.getCompositeId(), edit.getComposite(composite.getCompositeId()).getCompositeId());

        SXTrackGroup group = composite.addNewGroup();
        assertEquals(group.getGroupId(), composite.groups()[0].getGroupId());
        assertEquals(group.getGroupId(), composite.getGroup(group.getGroupId()).getGroupId());
        SXMediaTrack clip = composite.createMediaTrack(EditFixture.mp4(tmp.getRoot(), "v.mp4", 160, 120, 25, 75));
        group.addTrack(clip, 0);
        assertEquals(group.getGroupId(), clip.getGroupId());
        assertEquals(Collections.singletonList(clip), composite.groups()[0].getTracks());
        // The clip is 75 frames at 25 fps, so it lasts 3.0 s. The composite's content end is also
        // 3.0 s because the clip starts at 0.
        assertEquals(3.0, clip.getDuration(), 1e-9);
        assertEquals(3.0, composite.getContentMaxTime(false), 1e-9);
        assertEquals(clip, composite.getTrack(clip.getTrackId()));
        // The 160x120 clip covers the middle of the 320x240 composite. The centre point hits it,
        // but (0.1, 0.1) lands on no track.
        assertEquals(clip, composite.hitTest(new PointF(0.5f, 0.5f)));
        assertNull(composite.hitTest(new PointF(0.1f, 0.1f)));
        // Tracks inside a composite don't count toward the edit, which still has no groups and
        // zero duration.
        assertEquals(0, edit.getGroups().length);
        assertEquals(0, edit.getDuration(), 0);
        SXTrack copy = composite.cloneTrack(clip.getTrackId());
        assertNotEquals(clip.getTrackId(), copy.getTrackId());
        composite.deleteTrack(copy.getTrackId());
        assertNull(composite.getTrack(copy.getTrackId()));

        // At the composite's 25 fps, 4 s becomes 4 × 25 = 100 frames.
        composite.setDuration(4);
        assertEquals(100, composite.getFrames());
        SXResource resource = new SXResource(composite);
        assertEquals(SXResourceType.Composite, resource.getType());
        assertEquals(composite.getCompositeId(), resource.getCompositeId());
        // A track made from the composite resource takes the composite's 4 s duration and its
        // 320x240 size.
        SXMediaTrack nested = edit.createMediaTrackWithResource(resource);
        assertEquals(4.0, nested.getDuration(), 1e-9);
        assertEquals(240, nested.getTrackSize().getHeight());

        // Deleting the composite makes both the resource that points to it and the clip inside it
        // invalid.
        edit.deleteComposite(composite.getCompositeId());
        assertNull(edit.getComposite(composite.getCompositeId()));
        assertFalse(resource.isValid());
        assertFalse(clip.isValid());
    }
}
