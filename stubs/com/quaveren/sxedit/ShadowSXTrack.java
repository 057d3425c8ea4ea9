/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXTrack. It keeps plain state per object
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXEffectType;
import com.quaveren.sxedit.types.SXGenericEffectType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.types.SXTextStrokeStyle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXTrack.class)
public class ShadowSXTrack {

    // ---- timing, state, placement (E5-E7)

    /**
     * The track of a call (G6: the handle may be the composite's, the owner type is not used); for a deleted or
     * unknown one a record of no track, so getters read defaults and setters change nothing.
     */
    static StubTrack track(long manager, String trackID) {
        StubTrack track = StubTrack.find(manager, trackID);
        return track != null ? track : StubTrack.none();
    }

    @Implementation
    protected static long nGetNativeTrack(long manager, int ownerType, String trackID) {
        StubTrack track = track(manager, trackID);
        return track == null ? 0 : track.handle;
    }

    @Implementation
    protected static String nTrackId(long obj) {
        StubTrack track = StubTrack.of(obj);
        return track == null ? null : track.id;
    }

    /** The type code, or -1 for no track. */
    @Implementation
    protected static int nType(long obj) {
        StubTrack track = StubTrack.of(obj);
        return track == null ? -1 : track.type;
    }

    @Implementation
    protected static boolean nIsValid(long manager, int ownerType, String trackID) {
        return StubTrack.find(manager, trackID) != null;
    }

    @Implementation
    protected static boolean nEnabled(long manager, int ownerType, String trackID) {
        return track(manager, trackID).enabled;
    }

    @Implementation
    protected static void nSetEnabled(long manager, int ownerType, String trackID, boolean enable) {
        track(manager, trackID).enabled = enable;
    }

    @Implementation
    protected static void nSetLoop(long manager, int ownerType, String trackID, boolean loop) {
        track(manager, trackID).loop = loop;
    }

    @Implementation
    protected static boolean nLoop(long manager, int ownerType, String trackID) {
        return track(manager, trackID).loop;
    }

    /** Null when the track is in no group. */
    @Implementation
    protected static String nGroupId(long manager, int ownerType, String trackID) {
        StubGroup group = track(manager, trackID).group;
        return group == null ? null : group.id;
    }

    @Implementation
    protected static void nMoveToTime(long manager, int ownerType, String trackID, double displayTime) {
        track(manager, trackID).moveTo(displayTime);
    }

    @Implementation
    protected static void nSetStartTime(long manager, int ownerType, String trackID, double startTime) {
        track(manager, trackID).startTime = startTime;
    }

    @Implementation
    protected static void nSetOffsetTime(long manager, int ownerType, String trackID, double time) {
        track(manager, trackID).offsetTime = time;
    }

    @Implementation
    protected static void nSetDuration(long manager, int ownerType, String trackID, double duration) {
        track(manager, trackID).duration = duration;
    }

    @Implementation
    protected static double nStartTime(long manager, int ownerType, String trackID) {
        return track(manager, trackID).startTime;
    }

    @Implementation
    protected static double nDuration(long manager, int ownerType, String trackID) {
        return track(manager, trackID).duration;
    }

    @Implementation
    protected static double nOffsetTime(long manager, int ownerType, String trackID) {
        return track(manager, trackID).offsetTime;
    }

    @Implementation
    protected static double nDisplayTime(long manager, int ownerType, String trackID) {
        return track(manager, trackID).displayTime;
    }

    @Implementation
    protected static boolean nVisibleAtTime(long manager, int ownerType, String trackID, double time) {
        return track(manager, trackID).visibleAt(time);
    }

    @Implementation
    protected static float[] nTransform(long manager, int ownerType, String trackID) {
        return track(manager, trackID).transform();
    }

    @Implementation
    protected static void nSetTransform(long manager, int ownerType, String trackID, float[] transform) {
        track(manager, trackID).setTransform(transform);
    }

    @Implementation
    protected static float[] nPosition(long manager, int ownerType, String trackID) {
        return track(manager, trackID).position.clone();
    }

    @Implementation
    protected static void nSetPosition(long manager, int ownerType, String trackID, float[] position) {
        track(manager, trackID).position = new float[]{position[0], position[1]};
    }

    @Implementation
    protected static void nSetScale(long manager, int ownerType, String trackID, float scaleX, float scaleY) {
        track(manager, trackID).scale = new float[]{scaleX, scaleY};
    }

    @Implementation
    protected static float[] nScale(long manager, int ownerType, String trackID) {
        return track(manager, trackID).scale.clone();
    }

    @Implementation
    protected static void nSetRotation(long manager, int ownerType, String trackID, float rotation) {
        track(manager, trackID).rotation = rotation;
    }

    @Implementation
    protected static float nRotation(long manager, int ownerType, String trackID) {
        return track(manager, trackID).rotation;
    }

    @Implementation
    protected static void nSetOpacity(long manager, int ownerType, String trackID, float opacity) {
        track(manager, trackID).opacity = opacity;
    }

    @Implementation
    protected static float nOpacity(long manager, int ownerType, String trackID) {
        return track(manager, trackID).opacity;
    }

    @Implementation
    protected static void nSetVerticalFlip(long manager, int ownerType, String trackID, boolean verticalFlip) {
        track(manager, trackID).flipV = verticalFlip;
    }

    @Implementation
    protected static boolean nVerticalFlip(long manager, int ownerType, String trackID) {
        return track(manager, trackID).flipV;
    }

    @Implementation
    protected static void nSetHorizontalFlip(long manager, int ownerType, String trackID, boolean horizontalFlip) {
        track(manager, trackID).flipH = horizontalFlip;
    }

    @Implementation
    protected static boolean nHorizontalFlip(long manager, int ownerType, String trackID) {
        return track(manager, trackID).flipH;
    }

    /** fit true: cover the timeline; false: fit inside it, flags pixels off each side. */
    @Implementation
    protected static void nFitToComposite(long manager, int ownerType, String trackID, boolean fit, int flags) {
        track(manager, trackID).fit(fit, flags);
    }

    @Implementation
    protected static int[] nTrackSize(long manager, int ownerType, String trackID) {
        return track(manager, trackID).size();
    }

    // ---- effects and text (E9, E12)

    @Implementation
    protected static long nAddFilter(long m, int own, String tid, String path, double duration, int index) {
        return addEffect(m, tid, SXEffectType.FILTER, SXResourceType.Filter, path, duration, index);
    }

    @Implementation
    protected static long nAddFilterByCopy(long m, int own, String tid, long effect, int index) {
        return StubTrackFx.read(m, tid, fx -> fx.copy(SXEffectType.FILTER.ordinal(), effect, index), 0L);
    }

    @Implementation
    protected static boolean nRemoveFilter(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.remove(SXEffectType.FILTER.ordinal(), id), false);
    }

    @Implementation
    protected static long nGetFilter(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.get(SXEffectType.FILTER.ordinal(), id), 0L);
    }

    @Implementation
    protected static long[] nGetFilters(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.all(SXEffectType.FILTER.ordinal()), null);
    }

    @Implementation
    protected static int nNumFilters(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.count(SXEffectType.FILTER.ordinal()), 0);
    }

    @Implementation
    protected static long nAddAnimation(long m, int own, String tid, String path, double duration, int index) {
        return addEffect(m, tid, SXEffectType.ANIMATION, SXResourceType.Animation, path, duration, index);
    }

    @Implementation
    protected static long nAddAnimationByCopy(long m, int own, String tid, long effect, int index) {
        return StubTrackFx.read(m, tid, fx -> fx.copy(SXEffectType.ANIMATION.ordinal(), effect, index), 0L);
    }

    @Implementation
    protected static boolean nRemoveAnimation(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.remove(SXEffectType.ANIMATION.ordinal(), id), false);
    }

    @Implementation
    protected static long nGetAnimation(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.get(SXEffectType.ANIMATION.ordinal(), id), 0L);
    }

    @Implementation
    protected static long[] nGetAnimations(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.all(SXEffectType.ANIMATION.ordinal()), null);
    }

    @Implementation
    protected static int nNumAnimations(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.count(SXEffectType.ANIMATION.ordinal()), 0);
    }

    @Implementation
    protected static long nAddVideoEffect(long m, int own, String tid, String path, double duration, int index) {
        return addEffect(m, tid, SXEffectType.VIDEO_EFFECT, SXResourceType.VideoEffect, path, duration, index);
    }

    @Implementation
    protected static long nAddVideoEffectByCopy(long m, int own, String tid, long effect, int index) {
        return StubTrackFx.read(m, tid, fx -> fx.copy(SXEffectType.VIDEO_EFFECT.ordinal(), effect, index), 0L);
    }

    @Implementation
    protected static boolean nRemoveVideoEffect(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.remove(SXEffectType.VIDEO_EFFECT.ordinal(), id), false);
    }

    @Implementation
    protected static long nGetVideoEffect(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.get(SXEffectType.VIDEO_EFFECT.ordinal(), id), 0L);
    }

    @Implementation
    protected static long[] nGetVideoEffects(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.all(SXEffectType.VIDEO_EFFECT.ordinal()), null);
    }

    @Implementation
    protected static int nNumVideoEffects(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.count(SXEffectType.VIDEO_EFFECT.ordinal()), 0);
    }

    /** type: an SXGenericEffectType value, else 0. */
    @Implementation
    protected static long nAddGenericEffect(long m, int own, String tid, int type, double duration, int index) {
        for (SXGenericEffectType t : SXGenericEffectType.values()) {
            if (t.value == type) {
                return StubTrackFx.read(m, tid, fx -> fx.add(
                        new StubEffect(SXEffectType.GENERIC_EFFECT.ordinal(), type, duration), index), 0L);
            }
        }
        return 0;
    }

    @Implementation
    protected static long nAddGenericEffectByCopy(long m, int own, String tid, long effect, int index) {
        return StubTrackFx.read(m, tid, fx -> fx.copy(SXEffectType.GENERIC_EFFECT.ordinal(), effect, index), 0L);
    }

    @Implementation
    protected static boolean nRemoveGenericEffect(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.remove(SXEffectType.GENERIC_EFFECT.ordinal(), id), false);
    }

    @Implementation
    protected static long nGetGenericEffect(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.get(SXEffectType.GENERIC_EFFECT.ordinal(), id), 0L);
    }

    @Implementation
    protected static long[] nGetGenericEffects(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.all(SXEffectType.GENERIC_EFFECT.ordinal()), null);
    }

    @Implementation
    protected static int nNumGenericEffects(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.count(SXEffectType.GENERIC_EFFECT.ordinal()), 0);
    }

    @Implementation
    protected static long nAddTrackAnimation(long m, int own, String tid, String path, double duration, int index) {
        return addEffect(m, tid, SXEffectType.TRACK_ANIMATION, SXResourceType.TrackAnimation, path, duration, index);
    }

    @Implementation
    protected static long nAddTrackAnimationByCopy(long m, int own, String tid, long effect, int index) {
        return StubTrackFx.read(m, tid, fx -> fx.copy(SXEffectType.TRACK_ANIMATION.ordinal(), effect, index), 0L);
    }

    @Implementation
    protected static boolean nRemoveTrackAnimation(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.remove(SXEffectType.TRACK_ANIMATION.ordinal(), id), false);
    }

    @Implementation
    protected static long nGetTrackAnimation(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.get(SXEffectType.TRACK_ANIMATION.ordinal(), id), 0L);
    }

    @Implementation
    protected static long[] nGetTrackAnimations(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.all(SXEffectType.TRACK_ANIMATION.ordinal()), null);
    }

    @Implementation
    protected static int nNumTrackAnimations(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.count(SXEffectType.TRACK_ANIMATION.ordinal()), 0);
    }

    /** A text animation lasts as long as its track. */
    @Implementation
    protected static long nAddTextAnimation(long m, int own, String tid, String path, int index) {
        StubTrack track = StubTrack.find(m, tid);
        return track == null ? 0 : addEffect(m, tid, SXEffectType.TEXT_ANIMATION, SXResourceType.TextAnimation, path,
                track.duration, index);
    }

    @Implementation
    protected static long nAddTextAnimationByCopy(long m, int own, String tid, long effect, int index) {
        return StubTrackFx.read(m, tid, fx -> fx.copy(SXEffectType.TEXT_ANIMATION.ordinal(), effect, index), 0L);
    }

    @Implementation
    protected static boolean nRemoveTextAnimation(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.remove(SXEffectType.TEXT_ANIMATION.ordinal(), id), false);
    }

    @Implementation
    protected static long nGetTextAnimation(long m, int own, String tid, String id) {
        return StubTrackFx.read(m, tid, fx -> fx.get(SXEffectType.TEXT_ANIMATION.ordinal(), id), 0L);
    }

    @Implementation
    protected static long[] nGetTextAnimations(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.all(SXEffectType.TEXT_ANIMATION.ordinal()), null);
    }

    @Implementation
    protected static int nNumTextAnimations(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.count(SXEffectType.TEXT_ANIMATION.ordinal()), 0);
    }

    /** An effect made from a resource folder (StubEffect): 0 when it has no readable config.json. */
    private static long addEffect(long m, String tid, SXEffectType type, SXResourceType resourceType, String path,
                                  double duration, int index) {
        StubTrackFx fx = StubTrackFx.of(m, tid);
        long resource = StubEffect.folder(path, resourceType.value);
        if (fx == null || resource == 0) {
            return 0;
        }
        StubEffect effect = new StubEffect(type.ordinal(), -1, duration);
        effect.setResource(resource);
        return fx.add(effect, index);
    }

    @Implementation
    protected static String nContent(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.content, null);
    }

    @Implementation
    protected static void nSetContent(long m, int own, String tid, String content) {
        StubTrackFx.write(m, tid, fx -> fx.content = content);
    }

    @Implementation
    protected static float nStrokeWidth(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.strokeWidth, 0f);
    }

    @Implementation
    protected static void nSetStrokeWidth(long m, int own, String tid, float width) {
        StubTrackFx.write(m, tid, fx -> fx.strokeWidth = width);
    }

    @Implementation
    protected static float nFontSize(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.fontSize, 0f);
    }

    @Implementation
    protected static void nSetFontSize(long m, int own, String tid, float size) {
        StubTrackFx.write(m, tid, fx -> fx.fontSize = size);
    }

    @Implementation
    protected static int nTracking(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.tracking, 0);
    }

    @Implementation
    protected static void nSetTracking(long m, int own, String tid, int tracking) {
        StubTrackFx.write(m, tid, fx -> fx.tracking = tracking);
    }

    @Implementation
    protected static String nFontFile(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.fontFile, null);
    }

    @Implementation
    protected static void nSetFontFile(long m, int own, String tid, String fontFile) {
        StubTrackFx.write(m, tid, fx -> fx.fontFile = fontFile);
    }

    @Implementation
    protected static int nStrokeStyle(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.strokeStyle, SXTextStrokeStyle.FillOverStroke.ordinal());
    }

    @Implementation
    protected static void nSetStrokeStyle(long m, int own, String tid, int style) {
        StubTrackFx.write(m, tid, fx -> fx.strokeStyle = style);
    }

    @Implementation
    protected static int nTextDirection(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.direction, 0);
    }

    @Implementation
    protected static void nSetTextDirection(long m, int own, String tid, int direction) {
        StubTrackFx.write(m, tid, fx -> fx.direction = direction);
    }

    @Implementation
    protected static int nAlignment(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.alignment, 0);
    }

    @Implementation
    protected static void nSetAlignment(long m, int own, String tid, int alignment) {
        StubTrackFx.write(m, tid, fx -> fx.alignment = alignment);
    }

    /** A bubble is a resource folder with a readable config.json: false for anything else. */
    @Implementation
    protected static boolean nSetBubble(long m, int own, String tid, String path) {
        long bubble = StubEffect.folder(path, SXResourceType.Bubble.value);
        return bubble != 0 && StubTrackFx.read(m, tid, fx -> (fx.bubble = bubble) != 0, false);
    }

    @Implementation
    protected static void nRemoveBubble(long m, int own, String tid) {
        StubTrackFx.write(m, tid, fx -> fx.bubble = 0);
    }

    @Implementation
    protected static long nBubbleResource(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.bubble, 0L);
    }

    /** A text style is a resource folder with a readable config.json: false for anything else. */
    @Implementation
    protected static boolean nSetTextStyle(long m, int own, String tid, String path) {
        long style = StubEffect.folder(path, SXResourceType.TextStyle.value);
        return style != 0 && StubTrackFx.read(m, tid, fx -> (fx.textStyle = style) != 0, false);
    }

    @Implementation
    protected static void nResetTextStyle(long m, int own, String tid) {
        StubTrackFx.write(m, tid, fx -> fx.textStyle = 0);
    }

    @Implementation
    protected static long nStyleResource(long m, int own, String tid) {
        return StubTrackFx.read(m, tid, fx -> fx.textStyle, 0L);
    }
}
