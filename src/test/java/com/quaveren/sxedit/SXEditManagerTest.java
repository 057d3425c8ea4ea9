/*
 * Covers an edit's whole life: open, save to JSON, restore, destroy. It also covers how group and
 * track calls move tracks on the timeline and change the edit's duration and frame count. Every
 * edit opens through EditFixture.open, so a blocked constructor fails the test within 5 s.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SXEditManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensAndClosesAnEdit() throws Exception {
        SXEditOptions options = new SXEditOptions(640, 360, 25);
        SXEditManager edit = open(options);
        // The options are destroyed right after opening, which shows the edit no longer needs them
        // once it is built.
        options.destroy();

        assertEquals(640, edit.getSize().getWidth());
        assertEquals(360, edit.getSize().getHeight());
        assertEquals(25, edit.getFps(), 0);
        assertEquals(0, edit.getDuration(), 0);
        assertEquals(0, edit.getGroups().length);
        assertNotNull(SXEditManager.getCoreVersion());

        edit.destroy();
        // destroy finishes on "SXPlayer", so the test waits before checking the closed state.
        // getSize then throws IllegalStateException, while getGroups and toJson return null.
        EditFixture.awaitDestroyed(edit);
        assertThrows(IllegalStateException.class, edit::getSize);
        assertNull(edit.getGroups());
        assertNull(edit.toJson());
    }

    /** G1: the render thread may create the edit before the constructor waits; it must not wait forever then. */
    @Test
    public void editsOpenWhenTheRenderThreadIsFirst() throws Exception {
        SXEditOptions options = new SXEditOptions(64, 64, 25);
        String json = open(options).toJson();
        // Fifty rounds give the two threads many chances to start in either order. Each round
        // opens a new edit and a restored one and destroys both before the next round.
        for (int i = 0; i < 50; i++) {
            open(options).destroy();
            open(options, json).destroy();
        }
    }

    @Test
    public void savesAnEditAsJsonAndRestoresIt() throws Exception {
        SXEditManager edit = open(new SXEditOptions(640, 360, 25));
        SXTrackGroup group = edit.addNewGroup();
        SXMediaTrack clip = edit.createMediaTrack(EditFixture.mp4(tmp.getRoot(), "a.mp4", 320, 240, 25, 50));
        SXTextTrack text = edit.createTextTrack(1.5);
        group.addTrack(clip, 0);
        group.addTrack(text, 2.5);
        SXComposite composite = edit.createComposite(100, 100, 50);
        SXTextTrack inner = composite.createTextTrack(1);
        composite.addNewGroup().addTrack(inner, 0.5);
        String json = edit.toJson();

        // The options ask for 100x100 at 10 fps, but the restored edit takes 640x360 at 25 fps
        // from the JSON, and it saves back to exactly the same JSON.
        SXEditManager restored = open(new SXEditOptions(100, 100, 10), json);
        assertEquals(json, restored.toJson());
        assertEquals(640, restored.getSize().getWidth());
        assertEquals(25, restored.getFps(), 0);
        // The text track starts at 2.5 s and lasts 1.5 s, so the content ends at 4.0 s. The clip
        // is 50 frames at 25 fps, or 2.0 s.
        assertEquals(4.0, restored.getDuration(), 1e-9);
        SXTrackGroup[] groups = restored.getGroups();
        assertEquals(1, groups.length);
        assertEquals(group.getGroupId(), groups[0].getGroupId());
        List<SXTrack> tracks = groups[0].getTracks();
        // The restored tracks equal the original objects, so track equality is not identity: it
        // holds across two edits.
        assertEquals(Arrays.asList(clip, text), tracks);
        assertTrue(tracks.get(0) instanceof SXMediaTrack);
        assertEquals(2.0, tracks.get(0).getDuration(), 1e-9);
        assertEquals(2.5, tracks.get(1).getDisplayTime(), 0);
        // The composite, its group and its inner track's 0.5 s start also come back under the same
        // ids.
        SXComposite innerComposite = restored.getComposite(composite.getCompositeId());
        SXTrack innerTrack = innerComposite.groups()[0].getTracks().get(0);
        assertEquals(inner, innerTrack);
        assertEquals(0.5, innerTrack.getDisplayTime(), 0);
    }

    @Test
    public void editDurationIsExplicitElseTheContentEnd() throws Exception {
        SXEditManager edit = open(new SXEditOptions(640, 360, 25));
        SXTextTrack text = edit.createTextTrack(3);
        edit.addNewGroup().addTrack(text, 1);
        // The 3 s track placed at 1 s ends at 4.0 s. With no explicit duration, that becomes the
        // edit's duration: 4 × 25 = 100 frames.
        assertEquals(4.0, edit.getContentMaxTime(false), 1e-9);
        assertEquals(4.0, edit.getDuration(), 1e-9);
        assertEquals(100, edit.getFrames());

        edit.setDuration(2.5);
        assertEquals(2.5, edit.getDuration(), 1e-9);
        // 2.5 s × 25 = 62.5 frames, which reads back as 63.
        assertEquals(63, edit.getFrames());
        edit.setDurationInFrame(50);
        // 50 frames / 25 = 2.0 s. The explicit duration does not change the content end, which
        // stays at 4.0 s.
        assertEquals(2.0, edit.getDuration(), 1e-9);
        assertEquals(4.0, edit.getContentMaxTime(false), 1e-9);

        text.setEnabled(false);
        // With its only track disabled, the content end drops to 0.
        assertEquals(0, edit.getContentMaxTime(false), 0);
        assertEquals(640, edit.getSize(true).getWidth());
    }

    @Test
    public void groupsHoldTracksOnTheTimeline() throws Exception {
        SXEditManager edit = open(new SXEditOptions(640, 360, 25));
        SXTrackGroup a = edit.addNewGroup();
        // addNewGroupAt(0) puts b ahead of a, and moveGroupTo(b, 1) then moves it back behind a.
        SXTrackGroup b = edit.addNewGroupAt(0);
        assertEquals(b.getGroupId(), edit.getGroups()[0].getGroupId());
        edit.moveGroupTo(b.getGroupId(), 1);
        assertEquals(a.getGroupId(), edit.getGroups()[0].getGroupId());
        assertEquals(b.getGroupId(), edit.getGroup(b.getGroupId()).getGroupId());

        SXTextTrack text = edit.createTextTrack(2);
        assertTrue(a.addTrack(text, 2.0));
        assertEquals(2.0, text.getDisplayTime(), 0);
        assertEquals(a.getGroupId(), text.getGroupId());
        assertEquals(Arrays.asList(text), a.getTracks());
        assertEquals(text, a.getTrack(text.getTrackId()));
        // The 2 s track added at 2.0 s ends at 4.0 s, which sets the edit's duration.
        assertEquals(4.0, edit.getDuration(), 1e-9);

        // A track belongs to one group at a time, so adding it to b takes it out of a.
        assertTrue(b.addTrack(text, 0));
        assertEquals(0, a.getTracks().size());
        assertTrue(b.removeTrack(text.getTrackId()));
        // A second removal finds nothing and returns false. The track is then left with no group
        // id.
        assertFalse(b.removeTrack(text.getTrackId()));
        assertNull(text.getGroupId());

        a.addTrack(text, 1);
        // Deleting a group also detaches its tracks. The edit's duration falls to 0 because no
        // track is left on the timeline.
        edit.deleteGroup(a.getGroupId());
        assertNull(text.getGroupId());
        assertEquals(1, edit.getGroups().length);
        assertEquals(0, edit.getDuration(), 0);
        b.addTrack(text, 0);
        b.clearTracks();
        assertTrue(b.getTracks().isEmpty());
    }

    @Test
    public void groupSplitsArrangesAndWalksItsTracks() throws Exception {
        SXEditManager edit = open(new SXEditOptions(640, 360, 25));
        SXTrackGroup group = edit.addNewGroup();
        SXTextTrack first = edit.createTextTrack(3);
        SXTextTrack second = edit.createTextTrack(2);
        SXAudioTrack audio = edit.createAudioTrack(EditFixture.wav(tmp.getRoot(), "a.wav", 8000, 1000), 0);
        // The tracks are added out of time order: first covers 0 to 3 s, second 4 to 6 s, and the
        // 1 s audio 6.5 to 7.5 s. Neighbour lookups still follow time order.
        group.addTrack(second, 4);
        group.addTrack(first, 0);
        group.addTrack(audio, 6.5);
        assertEquals(7.5, group.getDuration(false), 1e-9);
        // With false the group spans to the audio's end, 7.5 s. With true it ends at 6.0 s, the
        // end of second.
        assertEquals(6.0, group.getDuration(true), 1e-9);
        assertEquals(second, group.findNextTrack(first.getTrackId()));
        assertEquals(first, group.findPreviousTrack(second.getTrackId()));
        assertNull(group.findPreviousTrack(first.getTrackId()));

        // Splitting at 1.0 s cuts first to 0 to 1 s. The tail is a new track covering 1 to 3 s in
        // the same group, placed right after first.
        SXTrack tail = group.splitTrack(first.getTrackId(), 1.0);
        assertNotEquals(first.getTrackId(), tail.getTrackId());
        assertEquals(1.0, first.getDuration(), 1e-9);
        assertEquals(2.0, tail.getDuration(), 1e-9);
        assertEquals(1.0, tail.getDisplayTime(), 1e-9);
        assertEquals(group.getGroupId(), tail.getGroupId());
        assertEquals(tail, group.findNextTrack(first.getTrackId()));
        // 5.0 s lies past first's new 1 s length, so no split happens and the result is null.
        assertNull(group.splitTrack(first.getTrackId(), 5.0));

        // Packing the tracks end to end gives first 0 to 1, tail 1 to 3, second 3 to 5 and audio 5
        // to 6. That is why second starts at 3.0 and audio at 5.0.
        group.arrangeTracks(false);
        assertEquals(3.0, second.getDisplayTime(), 1e-9);
        assertEquals(5.0, audio.getDisplayTime(), 1e-9);
    }
}
