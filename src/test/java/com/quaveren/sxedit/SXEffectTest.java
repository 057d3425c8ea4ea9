/*
 * Adds, reads, copies and removes each kind of effect on a fresh 4 s text track in a 30 fps edit.
 * The resources come from template folders that resource builds at 25 fps. The tests follow how a
 * resource's frame count sets the length of one cycle, and how the position argument orders each
 * kind's list. They also check that a removed effect's wrapper only reads empty values afterwards,
 * and that copies and cloned tracks keep state apart from their source.
 */
package com.quaveren.sxedit;

import static com.quaveren.sxedit.EditFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaveren.sxedit.types.SXEffectTimeExtendType;
import com.quaveren.sxedit.types.SXEffectTimeFollowType;
import com.quaveren.sxedit.types.SXGenericEffectType;
import com.quaveren.sxedit.types.SXResourceType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/** E9: effects on a visual track, through its delegates and the effect wrappers. */
@RunWith(RobolectricTestRunner.class)
public class SXEffectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SXEditManager edit;
    private SXTextTrack track;

    @Before
    public void setUp() throws Exception {
        edit = open(new SXEditOptions(640, 360, 30));
        track = edit.createTextTrack(4);
    }

    /** A resource folder (filter, animation...) whose config.json lasts frames / 25 s. */
    static String resource(TemporaryFolder tmp, String name, int frames) throws Exception {
        // For example, 50 frames gives 50 / 25 = 2 s and 25 frames gives 1 s. The 64x64 size does
        // not matter to these tests.
        return EditFixture.template(tmp.getRoot(), name, 64, 64, 25, frames);
    }

    @Test
    public void filterIsAddedReadAndRemoved() throws Exception {
        String path = resource(tmp, "warm", 50);
        SXFilterEffect filter = track.addFilter(path, 2, 0);
        // The filter is given 2 s, and its 50-frame resource at 25 fps also makes one cycle 2 s.
        assertEquals(2, filter.getDuration(), 0);
        assertEquals(2, filter.getDurationOfOneCycle(), 1e-9);
        assertEquals(path, filter.getResource().getResourcePath());
        assertEquals(Arrays.asList(filter), track.getFilters());
        assertEquals(filter, track.getFilter(filter.getEffectId()));
        // another wrapper of the same effect is found in a hash set
        assertTrue(new HashSet<>(track.getFilters()).contains(filter));
        // Each setter is read back by the matching getter just below.
        filter.setStartTime(0.5);
        filter.setSpeed(2);
        filter.setDurationOfOneCycle(1);
        filter.setEffectFollowType(SXEffectTimeFollowType.FOLLOW_END);
        filter.setEffectExtendType(SXEffectTimeExtendType.LOOP);
        filter.setAlpha(0.25f);
        assertEquals(0.5, filter.getStartTime(), 0);
        assertEquals(2, filter.getSpeed(), 0);
        assertEquals(1, filter.getDurationOfOneCycle(), 0);
        assertEquals(SXEffectTimeFollowType.FOLLOW_END, filter.getEffectFollowType());
        assertEquals(SXEffectTimeExtendType.LOOP, filter.getExtendType());
        assertEquals(0.25f, filter.getAlpha(), 0);
        String other = resource(tmp, "cold", 25);
        // After the switch to the 25-frame resource, one cycle reads 1 s. That is 25 / 25 and also
        // the value set just before.
        assertTrue(filter.setResource(new SXResource(SXResourceType.Filter, other)));
        assertEquals(1, filter.getDurationOfOneCycle(), 1e-9);
        assertEquals(other, filter.getResource().getResourcePath());

        assertTrue(track.removeFilter(filter.getEffectId()));
        // Once removed, the wrapper reads a duration of 0 and a null resource. With no filters
        // left, the track returns null, not an empty list. A second removal returns false.
        assertEquals(0, filter.getDuration(), 0);
        assertNull(filter.getResource());
        assertNull(track.getFilters());
        assertFalse(track.removeFilter(filter.getEffectId()));
    }

    @Test
    public void eachKindKeepsItsOwnOrderedList() throws Exception {
        String path = resource(tmp, "fx", 25);
        SXAnimationEffect animation = track.addAnimation(path, 1, 0);
        SXTrackAnimationEffect trackAnimation = track.addTrackAnimation(path, 1, 0);
        SXVideoEffect video = track.addVideoEffect(path, 1, 0);
        video.setDuration(3);
        // A position of 0 puts the video copy ahead of the original. The copy also keeps the 3 s
        // duration set before copying.
        SXVideoEffect copy = track.addVideoEffectByCopy(video, 0);
        // Positions 5 and 1 both land after the single existing item, so each copy comes last in
        // its list.
        SXAnimationEffect animationCopy = track.addAnimationByCopy(animation, 5);
        SXTrackAnimationEffect trackAnimationCopy = track.addTrackAnimationByCopy(trackAnimation, 1);

        assertEquals(Arrays.asList(copy, video), track.getVideoEffects());
        assertEquals(3, copy.getDuration(), 0);
        assertEquals(path, copy.getResource().getResourcePath());
        assertEquals(Arrays.asList(animation, animationCopy), track.getAnimations());
        assertEquals(Arrays.asList(trackAnimation, trackAnimationCopy), track.getTrackAnimations());
        assertEquals(2, track.getNumVideoEffects());
        assertEquals(0, track.getNumGenericEffects());
        assertEquals(2, track.getNumAnimations());
        assertEquals(2, track.getNumTrackAnimations());
        // an id names an effect of one kind only
        assertNull(track.getFilter(video.getEffectId()));
        // A video effect's id does not find an animation either. Lookups search only the list of
        // the kind asked for.
        assertNull(track.getAnimation(video.getEffectId()));
        assertTrue(track.removeVideoEffect(video.getEffectId()));
        assertTrue(track.removeAnimation(animation.getEffectId()));
        assertTrue(track.removeTrackAnimation(trackAnimation.getEffectId()));
        assertEquals(Arrays.asList(copy), track.getVideoEffects());
        assertEquals(trackAnimationCopy, track.getTrackAnimation(trackAnimationCopy.getEffectId()));
        assertEquals(animationCopy, track.getAnimation(animationCopy.getEffectId()));
        assertEquals(copy, track.getVideoEffect(copy.getEffectId()));
    }

    @Test
    public void genericEffectsKeepTheirAttributes() {
        for (SXGenericEffectType type : SXGenericEffectType.values()) {
            // Each type is added with position -1. The list then follows enum order, which is why
            // the ordinal picks out CHROMA_KEY below.
            assertEquals(type, track.addGenericEffect(type, 1, -1).getGenericEffectType());
        }
        SXGenericEffect key = track.getGenericEffects().get(SXGenericEffectType.CHROMA_KEY.ordinal());
        assertTrue(key.setAttributeColor(SXGenericEffect.ChromaKeyAttrs.COLOR.name, 0x3300FF80));
        assertTrue(key.setAttribute(SXGenericEffect.ChromaKeyAttrs.SIMILARITY.name, 0.4f));
        assertTrue(key.setAttribute(SXGenericEffect.TrackMatteAttrs.TYPE.name, 2));
        // The colour is written as 0x3300FF80 and read back as 0xFF00FF80: the alpha comes back
        // opaque.
        assertEquals(0xFF00FF80, (int) key.getAttributeColor(SXGenericEffect.ChromaKeyAttrs.COLOR.name));
        assertEquals(0.4f, key.getAttributeFloat("similarity"), 0);
        assertEquals(2, (int) key.getAttributeInt(SXGenericEffect.TrackMatteAttrs.TYPE.name));
        // An attribute that was never set reads null, not a default value.
        assertNull(key.getAttributeFloat(SXGenericEffect.ColorAdjustmentAttrs.BRIGHTNESS.name));

        SXGenericEffect copy = track.addGenericEffectByCopy(key, 0);
        // The copy was taken before the reset, so it keeps similarity 0.4 while the original loses
        // it.
        key.resetAttributes();
        assertNull(key.getAttributeFloat("similarity"));
        assertEquals(0.4f, copy.getAttributeFloat("similarity"), 0);
        assertEquals(SXGenericEffectType.CHROMA_KEY, copy.getGenericEffectType());
        // One effect per type plus the copy makes 7.
        assertEquals(7, track.getNumGenericEffects());
        assertTrue(track.removeGenericEffect(key.getEffectId()));
        assertNull(track.getGenericEffect(key.getEffectId()));
        // Once removed, the wrapper takes no attributes and has no type.
        assertFalse(key.setAttribute("similarity", 1f));
        assertNull(key.getGenericEffectType());
    }

    @Test
    public void textAnimationLastsAsLongAsItsTrack() throws Exception {
        SXTextAnimationEffect animation = track.addTextAnimation(resource(tmp, "typewriter", 25), 0);
        // The text animation takes the track's 4 s, not its resource's 1 s.
        assertEquals(4, animation.getDuration(), 0);
        // The copy goes to position 0, so it comes before the original.
        SXTextAnimationEffect copy = track.addTextAnimationByCopy(animation, 0);
        assertEquals(Arrays.asList(copy, animation), track.getTextAnimations());
        assertEquals(2, track.getNumTextAnimations());
        assertTrue(track.removeTextAnimation(animation.getEffectId()));
        assertNull(track.getTextAnimation(animation.getEffectId()));
        assertEquals(copy, track.getTextAnimation(copy.getEffectId()));
    }

    @Test
    public void aClonedTrackHasItsOwnCopies() throws Exception {
        SXFilterEffect filter = track.addFilter(resource(tmp, "warm", 25), 2, 0);
        track.setContent("Hi");
        SXTextTrack clone = (SXTextTrack) edit.cloneTrack(track.getTrackId());
        // Changing the original filter after the clone leaves the copy at 2 s. The copy has its
        // own effect id, so it is not equal to the original.
        filter.setDuration(3);
        SXFilterEffect copy = clone.getFilters().get(0);
        assertFalse(copy.equals(filter));
        assertEquals(2, copy.getDuration(), 0);
        assertEquals("Hi", clone.getContent());
        assertTrue(clone.removeFilter(copy.getEffectId()));
        // Removing the clone's filter and changing its text leave the original track's filter list
        // and content untouched.
        clone.setContent("Bye");
        assertEquals(Arrays.asList(filter), track.getFilters());
        assertEquals("Hi", track.getContent());
    }

    @Test
    public void effectsNeedAReadableResource() throws Exception {
        String missing = new File(tmp.getRoot(), "none").getPath();
        // The folder "none" is never made, and "empty" has no config.json. Both paths, like the
        // empty string, make every add return null.
        String empty = tmp.newFolder("empty").getPath();
        assertNull(track.addFilter(missing, 1, 0));
        assertNull(track.addAnimation(empty, 1, 0));
        assertNull(track.addVideoEffect("", 1, 0));
        assertNull(track.addTextAnimation(empty, 0));
        SXFilterEffect filter = track.addFilter(resource(tmp, "ok", 25), 1, 0);
        // A failed resource switch returns false and keeps the filter on the track.
        assertFalse(filter.setResource(new SXResource(SXResourceType.Filter, empty)));
        assertEquals(1, track.getNumFilters());
        assertEquals(0, track.getNumAnimations() + track.getNumVideoEffects() + track.getNumTextAnimations());
    }
}
