/*
 * Stand-in for the absent native engine: the natives of SXTemplate, the output scale and the keyframe streams
 * (StubStream, addressed "<UI key>/<stream>" within the config of the context). Its resetter clears the stand-in's
 * global template state (StubFonts) between tests.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.common.editable.SXEditable;
import com.quaveren.common.editable.SXReplaceableStream;
import com.quaveren.common.editable.SXStreamData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.List;
import java.util.Map;

@DoNotInstrument
@Implements(SXTemplate.class)
public class ShadowSXTemplate {

    @Resetter
    public static void reset() {
        StubFonts.reset();
    }

    /** The ratio is a scale: 1 keeps the main comp's size. */
    @Implementation
    protected static void nSetResolutionRatioF(long config, float ratio) {
        StubConfig c = StubConfig.of(config);
        if (c != null) {
            c.ratio = ratio;
        }
    }

    /** One property per keyframe stream of each slot, named by the stream. */
    @Implementation
    protected static void nGetEditableProperties(long config, List<SXEditable> list) {
        StubConfig c = StubConfig.of(config);
        for (StubSlot slot : c == null ? List.<StubSlot>of() : c.slots) {
            for (Map.Entry<String, StubStream> e : slot.streams.entrySet()) {
                list.add(new SXEditable(e.getValue().path, e.getKey()));
            }
        }
    }

    /** One per replaceable slot, addressed by its UI key, named by its asset. */
    @Implementation
    protected static void nGetReplaceStreams(long rc, List<SXReplaceableStream> list) {
        StubConfig c = StubConfig.of(rc);
        for (StubSlot slot : c == null ? List.<StubSlot>of() : c.slots) {
            if (slot.isReplaceable()) {
                list.add(new SXReplaceableStream(slot.uiKey, slot.assetId == null ? slot.uiKey : slot.assetId));
            }
        }
    }

    @Implementation
    protected static void nGetStreamsOfLayer(long rc, String uiKey, List<String> list) {
        StubConfig c = StubConfig.of(rc);
        StubSlot slot = c == null ? null : c.slot(uiKey);
        if (slot != null) {
            for (StubStream stream : slot.streams.values()) {
                list.add(stream.path);
            }
        }
    }

    @Implementation
    protected static SXStreamData<?> nGetStreamData(long rc, String path) {
        StubStream stream = stream(rc, path);
        return stream == null ? null : new SXStreamData<>(path, stream.defaultValue(), stream.hasKeyframes());
    }

    @Implementation
    protected static boolean nSetStreamDefaultValue(long rc, String path, Object value) {
        StubStream stream = stream(rc, path);
        return stream != null && stream.setDefault(value);
    }

    @Implementation
    protected static boolean nSetKeyframeDifference(long rc, String path, Object difference) {
        StubStream stream = stream(rc, path);
        return stream != null && stream.shiftKeys(difference);
    }

    @Implementation
    protected static boolean nAddKeyFrame(long rc, String path, long timeMs, Object value, int interpolator) {
        StubStream stream = stream(rc, path);
        return stream != null && stream.addKey(timeMs, value, interpolator);
    }

    @Implementation
    protected static boolean nAddKeyFrame1(long rc, String path, long timeMs, Object value, float inX, float inY,
                                           float outX, float outY) {
        StubStream stream = stream(rc, path);
        return stream != null && stream.addBezierKey(timeMs, value, inX, inY, outX, outY);
    }

    @Implementation
    protected static boolean nSetKeyframe(long rc, String path, long timeMs, Object value) {
        StubStream stream = stream(rc, path);
        return stream != null && stream.setKey(timeMs, value);
    }

    @Implementation
    protected static void nGetKeyframeInterpolateRatio(long rc, String path, long timeMs, Map<String, ?> out) {
        StubStream stream = stream(rc, path);
        if (stream != null) {
            stream.interpolate(timeMs, out);
        }
    }

    @Implementation
    protected static boolean nRemoveKeyframe(long rc, String path, long timeMs) {
        StubStream stream = stream(rc, path);
        return stream != null && stream.removeKey(timeMs);
    }

    @Implementation
    protected static void nClearKeyframes(long rc, String path) {
        StubStream stream = stream(rc, path);
        if (stream != null) {
            stream.clearKeys();
        }
    }

    private static StubStream stream(long rc, String path) {
        StubConfig c = StubConfig.of(rc);
        return c == null ? null : c.stream(path);
    }
}
