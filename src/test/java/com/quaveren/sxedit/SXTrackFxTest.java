/*
 * Checks the per-track settings that a text track and an audio track keep: transitions, keyframes
 * of several properties, text content and style, and audio volume, speed, pitch and fades.
 * Keyframes are added per SXKeyframeType at times in milliseconds, and the value type must fit the
 * property. The interpolator of the earlier keyframe of a segment shapes the ratio between it and
 * the next keyframe. Resources for transitions, bubbles and styles are built by
 * SXEffectTest.resource in a temporary folder.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static com.quaveren.sxedit.types.SXProgressInterpolatorType.LINEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaveren.sxedit.types.SXKeyframeType;
import com.quaveren.sxedit.types.SXProgressInterpolatorType;
import com.quaveren.sxedit.types.SXTextAlignmentType;
import com.quaveren.sxedit.types.SXTextDirectionType;
import com.quaveren.sxedit.types.SXTextStrokeStyle;
import com.quaveren.sxedit.util.PointF;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** E10-E13: transition, keyframes, text style and audio of a track. */
@RunWith(RobolectricTestRunner.class)
public class SXTrackFxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SXEditManager edit;
    private SXTextTrack text;

    @Before
    public void setUp() throws Exception {
        edit = open(new SXEditOptions(640, 360, 30));
        text = edit.createTextTrack(4);
    }

    @Test
    public void transitionIsSetReadAndRemoved() throws Exception {
        String path = SXEffectTest.resource(tmp, "fade", 25);
        // An empty folder is refused as a transition and leaves none set.
        assertFalse(text.setTransition(tmp.newFolder("empty").getPath(), 1));
        assertFalse(text.hasTransition());
        assertTrue(text.setTransition(path, 0.5));
        assertEquals(0.5, text.getTransitionDuration(), 0);
        text.setTransitionDuration(0.8);
        assertEquals(0.8, text.getTransitionDuration(), 0);
        assertEquals(path, text.getTransitionResource().getResourcePath());
        text.removeTransition();
        assertFalse(text.hasTransition());
        // Removing the transition also drops its duration to 0.
        assertEquals(0, text.getTransitionDuration(), 0);
    }

    @Test
    public void keyframesInterpolateBetweenNeighbours() {
        assertTrue(text.addKeyframeData(SXKeyframeType.OPACITY, 0, 0f, SXProgressInterpolatorType.EASE_IN));
        assertTrue(text.addKeyframeData(SXKeyframeType.OPACITY, 1000, 1f, LINEAR));
        float[] a = new float[1], b = new float[1];
        // EASE_IN on the keyframe at 0 gives 0.25 at half time, which is 0.5 squared. a and b
        // receive the values of the two neighbouring keyframes.
        assertEquals(0.25f, text.getKeyframeInterpolateRatio(SXKeyframeType.OPACITY, 500, a, b), 1e-6);
        assertEquals(0f, a[0], 0);
        assertEquals(1f, b[0], 0);
        assertTrue(text.setKeyframeInterpolator(SXKeyframeType.OPACITY, 0, SXProgressInterpolatorType.HOLD));
        // HOLD keeps the ratio at 0 until the next keyframe, and the second output array may be
        // null.
        assertEquals(0f, text.getKeyframeInterpolateRatio(SXKeyframeType.OPACITY, 500, a, null), 0);
        // symmetric ease in-out tangents: half way at half time, slower at the start
        assertTrue(text.setKeyframeInterpolator(SXKeyframeType.OPACITY, 0, new PointF(0, 0), new PointF(0.42f, 0)));
        // Adding at 1000 again replaces the keyframe there, since the opacity count is still 2
        // further down.
        assertTrue(text.addKeyframeData(SXKeyframeType.OPACITY, 1000, 1f, new PointF(0.58f, 1), new PointF(1, 1)));
        assertEquals(0.5f, text.getKeyframeInterpolateRatio(SXKeyframeType.OPACITY, 500, a, b), 1e-4);
        assertTrue(text.getKeyframeInterpolateRatio(SXKeyframeType.OPACITY, 250, a, b) < 0.25f);

        PointF from = new PointF(), to = new PointF();
        assertTrue(text.addKeyframeData(SXKeyframeType.POSITION, 0, new PointF(0, 0), LINEAR));
        assertTrue(text.addKeyframeData(SXKeyframeType.POSITION, 2000, new PointF(100, 200), LINEAR));
        assertTrue(text.setKeyframeData(SXKeyframeType.POSITION, 0, new PointF(20, 40)));
        // The segment is linear, so 500 of 2000 ms gives 0.25. from holds the moved first key
        // (20,40) and to holds the second key (100,200).
        assertEquals(0.25f, text.getKeyframeInterpolateRatio(SXKeyframeType.POSITION, 500, from, to), 1e-6);
        assertEquals(20, from.x, 0);
        assertEquals(200, to.y, 0);
        // The map is keyed by keyframe time in milliseconds.
        Map<Long, SXRenderTrack.SXKeyframeData> keys = text.getKeyframes(SXKeyframeType.POSITION);
        assertEquals(2, keys.size());
        assertEquals(100, keys.get(2000L).getVec2Value().x, 0);
        assertEquals(LINEAR, keys.get(0L).getInterpolatorType());
        assertEquals(1f, text.getKeyframes(SXKeyframeType.OPACITY).get(1000L).getFloatValue(), 0);

        text.removeKeyframeData(SXKeyframeType.POSITION, 0);
        assertEquals(1, text.getKeyframeSize(SXKeyframeType.POSITION));
        text.clearKeyframes(SXKeyframeType.POSITION);
        // Clearing a property leaves no map at all, while the other properties keep theirs.
        assertNull(text.getKeyframes(SXKeyframeType.POSITION));
        assertEquals(2, text.getKeyframeSize(SXKeyframeType.OPACITY));
    }

    @Test
    public void keyframesMustFitTheirProperty() {
        // Position needs a PointF and rotation a float, and mask shape takes neither of these.
        assertFalse(text.addKeyframeData(SXKeyframeType.POSITION, 0, 1f, LINEAR));
        assertFalse(text.addKeyframeData(SXKeyframeType.ROTATION, 0, new PointF(1, 1), LINEAR));
        assertFalse(text.addKeyframeData(SXKeyframeType.MASK_SHAPE, 0, 1f, LINEAR));
        assertFalse(text.setKeyframeData(SXKeyframeType.ROTATION, 0, 90f));
        // These keys were never added, so setting them fails and the ratio is 0.
        assertFalse(text.setKeyframeInterpolator(SXKeyframeType.ROTATION, 0, SXProgressInterpolatorType.HOLD));
        assertEquals(0, text.getKeyframeInterpolateRatio(SXKeyframeType.ROTATION, 0, (float[]) null, null), 0);
        assertEquals(0, text.getKeyframeSize(SXKeyframeType.POSITION));
    }

    @Test
    public void textContentAndStyleAreKept() throws Exception {
        assertEquals("", text.getContent());
        assertEquals(SXTextStrokeStyle.FillOverStroke, text.getStrokeStyle());
        assertTrue(text.getFontSize() > 0);
        text.setContent("Hello");
        text.setFontSize(36);
        // A negative font size is ignored, as 36 is still read back below.
        text.setFontSize(-1);
        text.setStrokeWidth(2);
        text.setTracking(5);
        text.setFontFile("/fonts/a.ttf");
        text.setStrokeStyle(SXTextStrokeStyle.StrokeOverFill);
        text.setDirection(SXTextDirectionType.VERTICAL);
        text.setAlignment(SXTextAlignmentType.CENTER);
        text.setTextType(SXTextTrack.TextType.BOX);
        text.setBoxSize(300, 120);
        assertEquals("Hello", text.getContent());
        assertEquals(36, text.getFontSize(), 0);
        assertEquals(2, text.getStrokeWidth(), 0);
        assertEquals(5, text.getTracking());
        assertEquals("/fonts/a.ttf", text.getFontFile());
        assertEquals(SXTextStrokeStyle.StrokeOverFill, text.getStrokeStyle());
        assertEquals(SXTextDirectionType.VERTICAL, text.getDirection());
        assertEquals(SXTextAlignmentType.CENTER, text.getAlignment());
        assertEquals(SXTextTrack.TextType.BOX, text.getTextType());
        assertEquals(300, text.getBoxWidth());
        assertEquals(120, text.getBoxHeight());
        // With the BOX type the track size is the box size; with the LINE type there is none.
        assertEquals(300, text.getTrackSize().getWidth());
        text.setTextType(SXTextTrack.TextType.LINE);
        assertNull(text.getTrackSize());

        String bubble = SXEffectTest.resource(tmp, "bubble", 25);
        // A path that points to nothing is refused as a bubble.
        assertFalse(text.setBubble(new File(tmp.getRoot(), "none").getPath()));
        assertTrue(text.setBubble(bubble));
        assertEquals(bubble, text.getBubbleResource().getResourcePath());
        text.removeBubble();
        assertNull(text.getBubbleResource());
        String style = SXEffectTest.resource(tmp, "style", 25);
        assertTrue(text.setTextStyle(style));
        assertEquals(style, text.getStyleResource().getResourcePath());
        // Resetting the style leaves no style resource.
        text.resetTextStyle();
        assertNull(text.getStyleResource());
    }

    @Test
    public void audioSettingsAreKept() throws Exception {
        String wav = EditFixture.wav(tmp.getRoot(), "song.wav", 44100, 3000);
        SXAudioTrack audio = edit.createAudioTrack(wav, 0);
        // A new audio track starts at volume, speed and pitch 1, with no fades.
        assertEquals(1, audio.getVolume(), 0);
        assertEquals(1, audio.getSpeed(), 0);
        assertEquals(1, audio.getPitch(), 0);
        assertEquals(0, audio.getFadeInDuration(), 0);
        audio.setFadeInDuration(0.5);
        audio.setFadeOutDuration(1);
        audio.setVolume(0.3f);
        audio.setSpeed(1.5f);
        audio.setPitch(0.8f);
        assertEquals(0.5, audio.getFadeInDuration(), 0);
        assertEquals(1, audio.getFadeOutDuration(), 0);
        assertEquals(0.3f, audio.getVolume(), 0);
        assertEquals(1.5f, audio.getSpeed(), 0);
        assertEquals(0.8f, audio.getPitch(), 0);
        assertEquals(wav, audio.getResource().getResourcePath());
    }
}
