/*
 * Drives the track API of SXEditManager under Robolectric. It creates tracks of every kind from
 * fixture files, looks them up, clones and deletes them, hit-tests them by place and time, and
 * reads back timing, placement, mask, speed and resource state. setUp opens a fresh manager with a
 * 640x360 composite at 25 fps before each test. EditFixture writes the input files into the rule's
 * temporary folder. The composite centre (320, 180) and the sizes in the assertions follow from
 * these two sources.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.quaveren.sxedit.types.SXBlendMode;
import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.PointF;
import com.quaveren.sxedit.util.Size;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SXTrackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SXEditManager edit;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // The 640x360 size is what an adjustment track without its own size takes, and its centre
        // is where new visual tracks are placed.
        edit = open(new SXEditOptions(640, 360, 25));
        dir = tmp.getRoot();
    }

    /**
     * Comparing one "WxH" string makes a failure show both dimensions together.
     */
    private static void assertSize(int width, int height, Size size) {
        assertEquals(width + "x" + height, size.getWidth() + "x" + size.getHeight());
    }

    @Test
    public void createsFindsClonesAndDeletesTracksOfEachKind() throws Exception {
        String png = EditFixture.png(dir, "i.png", 40, 30);
        // 75 frames at 25 fps give 75 / 25 = 3.0 s, the duration asserted next.
        SXMediaTrack video = edit.createMediaTrack(EditFixture.mp4(dir, "v.mp4", 320, 240, 25, 75));
        assertEquals(SXTrack.SX_TRACK_TYPE_MEDIA, video.getType());
        assertEquals(3.0, video.getDuration(), 1e-9);
        assertSize(320, 240, video.getTrackSize());
        assertFalse(video.isStaticImage());
        SXMediaTrack image = edit.createMediaTrack(png);
        assertTrue(image.isStaticImage());
        assertSize(40, 30, image.getTrackSize());
        // A path with no file behind it yields null instead of a track.
        assertNull(edit.createMediaTrack(new File(dir, "missing.mp4").getPath()));

        SXStickerTrack sticker = edit.createStickerTrack(png, 1.5);
        assertEquals(SXTrack.SX_TRACK_TYPE_STICKER, sticker.getType());
        assertEquals(1.5, sticker.getDuration(), 0);
        assertSize(40, 30, sticker.getTrackSize());
        // A sticker built from an SXResource reads the same 40x30 size from the image as the path
        // form does.
        assertSize(40, 30, edit.createStickerTrack(new SXResource(SXResourceType.Sticker, png), 2).getTrackSize());
        assertEquals(SXTrack.SX_TRACK_TYPE_TEXT, edit.createTextTrack(2).getType());
        SXAudioTrack audio = edit.createAudioTrack(EditFixture.wav(dir, "a.wav", 8000, 500), 0);
        assertEquals(0.5, audio.getDuration(), 1e-9);
        // An audio track has no visual size, so getTrackSize returns null.
        assertNull(audio.getTrackSize());
        SXTemplateTrack template = edit.createTemplateTrack(
                new SXResource(SXResourceType.Template, EditFixture.template(dir, "t", 200, 100, 25, 50)));
        assertEquals(SXTrack.SX_TRACK_TYPE_TEMPLATE, template.getType());
        // 50 frames at 25 fps give the 2.0 s template duration.
        assertEquals(2.0, template.getDuration(), 1e-9);
        assertSize(200, 100, template.getTrackSize());
        // Without a size, the adjustment track takes the composite's 640x360; the three-argument
        // form uses the width and height given.
        assertSize(640, 360, edit.createAdjustmentTrack(1).getTrackSize());
        assertSize(100, 50, edit.createAdjustmentTrack(100, 50, 1).getTrackSize());

        SXTrack found = edit.getTrack(audio.getTrackId());
        assertTrue(found instanceof SXAudioTrack);
        // getTrack hands back a handle of the matching subtype that equals the original and hashes
        // alike, so the set holds just one of the two.
        assertEquals(audio, found);
        assertEquals(1, new HashSet<>(Arrays.asList(audio, found)).size());
        SXTrack copy = edit.cloneTrack(video.getTrackId());
        assertTrue(copy instanceof SXMediaTrack);
        // A clone gets its own id but keeps the source's duration.
        assertNotEquals(video.getTrackId(), copy.getTrackId());
        assertEquals(3.0, copy.getDuration(), 1e-9);
        edit.deleteTrack(video.getTrackId());
        // Deleting invalidates the old handle, while the clone is a separate track and stays
        // valid.
        assertNull(edit.getTrack(video.getTrackId()));
        assertFalse(video.isValid());
        assertTrue(copy.isValid());
    }

    @Test
    public void hitTestFindsTheTopmostVisibleTrackUnderThePoint() throws Exception {
        String png = EditFixture.png(dir, "i.png", 40, 30);
        SXStickerTrack low = edit.createStickerTrack(png, 2);
        SXStickerTrack high = edit.createStickerTrack(png, 2);
        // Each sticker goes into its own new group; the group added later lies above, which is why
        // high wins at the centre.
        edit.addNewGroup().addTrack(low, 0);
        edit.addNewGroup().addTrack(high, 0);
        PointF centre = new PointF(320, 180);
        assertEquals(high, edit.hitTest(centre));
        assertEquals(high, edit.hitTest(centre, SXTrack.SX_TRACK_TYPE_STICKER));
        // Filtering by the media type excludes both stickers, so nothing is found.
        assertNull(edit.hitTest(centre, SXTrack.SX_TRACK_TYPE_MEDIA));
        // A 40x30 sticker at scale 1 centred on (100, 100) covers x 80..120 and y 85..115. So
        // (119, 114) falls inside, (121, 100) falls just outside, and the centre now hits only
        // low.
        high.setPosition(new float[]{100, 100});
        assertEquals(low, edit.hitTest(centre));
        assertEquals(high, edit.hitTest(new PointF(119, 114)));
        assertNull(edit.hitTest(new PointF(121, 100)));
        // low now starts at 1 s, so it is not visible at the time hitTest looks at, and with high
        // moved away the centre hits nothing.
        low.moveToTime(1);
        assertNull(edit.hitTest(centre));
    }

    @Test
    public void trackTimingAndStateReadBack() throws Exception {
        SXTextTrack text = edit.createTextTrack(2);
        assertTrue(text.isEnabled());
        assertFalse(text.isLoop());
        // moveToTime sets the display time; start and offset times are stored separately and, as
        // the checks show, leave the visible window at 1 to 1 + 3 = 4.
        text.moveToTime(1);
        text.setDuration(3);
        text.setStartTime(0.5);
        text.setOffsetTime(0.25);
        text.setLoop(true);
        assertEquals(1, text.getDisplayTime(), 0);
        assertEquals(3, text.getDuration(), 0);
        assertEquals(0.5, text.getStartTime(), 0);
        assertEquals(0.25, text.getOffsetTime(), 0);
        assertTrue(text.isLoop());
        // The window includes its start and excludes its end: 1 and 3.99 are visible, 0.99 and 4
        // are not.
        assertFalse(text.isVisibleAtTime(0.99));
        assertTrue(text.isVisibleAtTime(1));
        assertTrue(text.isVisibleAtTime(3.99));
        assertFalse(text.isVisibleAtTime(4));
        text.setEnabled(false);
        assertFalse(text.isEnabled());
        // A disabled track is not visible even inside its window.
        assertFalse(text.isVisibleAtTime(2));
    }

    @Test
    public void placesAVisualTrack() throws Exception {
        SXStickerTrack sticker = edit.createStickerTrack(EditFixture.png(dir, "i.png", 40, 20), 1);
        // A new visual track sits at the composite centre with scale 1 and full opacity.
        assertArrayEquals(new float[]{320, 180}, sticker.getPosition(), 0);
        assertArrayEquals(new float[]{1, 1}, sticker.getScale(), 0);
        assertEquals(1, sticker.getOpacity(), 0);
        sticker.setPosition(new float[]{100, 50});
        sticker.setScale(2, 3);
        sticker.setRotation(90);
        sticker.setOpacity(0.5f);
        sticker.setHorizontalFlip(true);
        assertArrayEquals(new float[]{100, 50}, sticker.getPosition(), 0);
        assertArrayEquals(new float[]{2, 3}, sticker.getScale(), 0);
        assertEquals(90, sticker.getRotation(), 0);
        assertEquals(0.5f, sticker.getOpacity(), 0);
        assertTrue(sticker.isHorizontalFlip());
        assertFalse(sticker.isVerticalFlip());
        // The row-major matrix holds rotation 90 times scale (2, 3), giving the block [0, -3; 2,
        // 0], with position (100, 50) as the translation column; the horizontal flip does not show
        // in it.
        assertArrayEquals(new float[]{0, -3, 100, 2, 0, 50, 0, 0, 1}, sticker.getTransform(), 1e-5f);

        // Setting a matrix splits it back into position (10, 20), uniform scale 2 and rotation 0.
        sticker.setTransform(new float[]{2, 0, 10, 0, 2, 20, 0, 0, 1});
        assertArrayEquals(new float[]{10, 20}, sticker.getPosition(), 0);
        assertArrayEquals(new float[]{2, 2}, sticker.getScale(), 0);
        assertEquals(0, sticker.getRotation(), 0);
        // Fitting inside with 20 of padding per side on the 40x20 image gives min((640 - 40) / 40,
        // (360 - 40) / 20) = min(15, 16) = 15, and the track is recentred.
        sticker.fitToComposite(false, 20);
        assertArrayEquals(new float[]{15, 15}, sticker.getScale(), 0);
        assertArrayEquals(new float[]{320, 180}, sticker.getPosition(), 0);
        // Filling without padding takes the larger ratio: max(640 / 40, 360 / 20) = max(16, 18) =
        // 18.
        sticker.fitToComposite(true, 0);
        assertArrayEquals(new float[]{18, 18}, sticker.getScale(), 0);
    }

    @Test
    public void editsAMediaTrack() throws Exception {
        // 100 frames at 25 fps make a 4 s clip; speed 2 halves the track duration to 2 s, while
        // the resource below keeps 4 s.
        SXMediaTrack clip = edit.createMediaTrack(EditFixture.mp4(dir, "v.mp4", 320, 240, 25, 100));
        clip.setSpeed(2);
        assertEquals(2, clip.getSpeed(), 0);
        assertEquals(2.0, clip.getDuration(), 1e-9);
        assertEquals(SXBlendMode.NORMAL, clip.getBlendMode());
        clip.setBlendMode(SXBlendMode.SCREEN);
        assertEquals(SXBlendMode.SCREEN, clip.getBlendMode());
        clip.setFreezeTime(1.5);
        assertEquals(1.5, clip.getFreezeTime(), 0);
        // Cancelling the freeze moves the freeze time away from the value set.
        clip.cancelFreeze();
        assertNotEquals(1.5, clip.getFreezeTime(), 0);

        SXShape shape = new SXShape();
        shape.rect(0, 0, 10, 20);
        clip.setMaskShape(shape);
        SXShape mask = clip.getMaskShape();
        // getMaskShape returns the same object on repeated calls while the mask is set.
        assertSame(mask, clip.getMaskShape());
        assertEquals(new RectF(0, 0, 10, 20), mask.getBox());
        clip.setInverseMaskShape(true);
        assertTrue(clip.isInverseMaskShape());
        float[] matrix = {1, 0, 5, 0, 1, 5, 0, 0, 1};
        clip.setMaskTransform(matrix);
        assertArrayEquals(matrix, clip.getMaskTransform(), 0);
        clip.removeMaskShape();
        assertNull(clip.getMaskShape());

        assertFalse(clip.hasSpeedCurve());
        // The same shape serves as the speed curve here, and the ratio passed is read back
        // unchanged.
        clip.setSpeedByCurve(shape, 0.4);
        assertTrue(clip.hasSpeedCurve());
        assertEquals(0.4, clip.getSpeedCurveRatio(), 0);

        SXResource source = clip.getResource();
        assertEquals(SXFileType.VideoFile, source.getFileType());
        assertEquals(4.0, source.getDuration(), 1e-9);
        String path = source.getResourcePath();
        // Destroying the resource handle obtained from the track leaves the track's own resource
        // in place, as the next read of its path shows.
        source.destroy();
        assertEquals(path, clip.getResource().getResourcePath());

        // The replacement's 50 frames at 25 fps run at the kept speed 2, giving 1.0 s, and the
        // track takes the new 160x120 size.
        assertTrue(clip.replaceMediaResource(
                new SXResource(SXResourceType.Media, EditFixture.mp4(dir, "w.mp4", 160, 120, 25, 50))));
        assertSize(160, 120, clip.getTrackSize());
        assertEquals(1.0, clip.getDuration(), 1e-9);
        // A replacement whose file does not exist is refused with false.
        assertFalse(clip.replaceMediaResource(new SXResource(SXResourceType.Media, new File(dir, "no").getPath())));
    }
}
