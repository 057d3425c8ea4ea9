/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXTemplateTrack. The track's template is the
 * StubConfig of its source, read from the template folder as the template stand-in reads it (StubResource): its slots
 * (layers with a UI key) give layer times, editable and replaceable streams, keyframe streams ("<UI key>/<stream>");
 * a replace JSON fills them (a media slot from a file or a custom source provider's key, a text slot with its text),
 * and a replaceable stream's data is that source.
 * The native track pointer is the track's handle. A layer's protected time is taken to be its in and out point in
 * seconds (no caller fixes it).
 */
package com.quaveren.sxedit;

import com.quaveren.common.editable.SXEditable;
import com.quaveren.common.editable.SXReplaceableStream;
import com.quaveren.common.editable.SXStreamData;
import com.quaveren.sxvideoengine.StubConfig;
import com.quaveren.sxvideoengine.StubSlot;
import com.quaveren.sxvideoengine.StubSourceProvider;
import com.quaveren.sxvideoengine.StubStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.List;
import java.util.Map;

@DoNotInstrument
@Implements(SXTemplateTrack.class)
public class ShadowSXTemplateTrack {

    @Implementation
    protected static long nGetNativeTrackPointer(long m, int own, String tid) {
        StubTrack track = StubTrack.find(m, tid);
        return track == null ? 0 : track.handle;
    }

    @Implementation
    protected static void nSetTemplateReplaceJson(long m, int own, String tid, String json) {
        nSetTemplateReplaceJson1(m, own, tid, json, null);
    }

    @Implementation
    protected static void nSetTemplateReplaceJson1(long m, int own, String tid, String json,
                                                   List<SXCustomSourceProvider> providers) {
        StubConfig config = config(m, tid);
        if (config != null) {
            config.replace(json, providers);
        }
    }

    @Implementation
    protected static long nGetConfigUtils(long m, int own, String tid) {
        StubConfig config = config(m, tid);
        return config == null ? 0 : config.handle;
    }

    /** Seconds from the layer's in to its out point; 0 for no such layer. */
    @Implementation
    protected static double nGetLayerDurationByUiKey(long m, int own, String tid, String uiKey) {
        double[] times = nGetLayerProtectTimeByUiKey(m, own, tid, uiKey);
        return times == null ? 0 : times[1] - times[0];
    }

    @Implementation
    protected static double[] nGetLayerProtectTimeByUiKey(long m, int own, String tid, String uiKey) {
        StubConfig config = config(m, tid);
        StubSlot slot = config == null || config.frameRate <= 0 ? null : config.slot(uiKey);
        return slot == null ? null
                : new double[]{slot.inFrame / (double) config.frameRate, slot.outFrame / (double) config.frameRate};
    }

    /** One property per keyframe stream of each slot, named by the stream. */
    @Implementation
    protected static void nGetEditableProperties(long track, List<SXEditable> list) {
        StubConfig config = config(track);
        for (StubSlot slot : config == null ? List.<StubSlot>of() : config.slots) {
            for (Map.Entry<String, StubStream> e : slot.streams.entrySet()) {
                list.add(new SXEditable(e.getValue().path, e.getKey()));
            }
        }
    }

    /** One per replaceable slot, addressed by its UI key, named by its asset. */
    @Implementation
    protected static void nGetReplaceStreams(long track, List<SXReplaceableStream> list) {
        StubConfig config = config(track);
        for (StubSlot slot : config == null ? List.<StubSlot>of() : config.slots) {
            if (slot.isReplaceable()) {
                list.add(new SXReplaceableStream(slot.uiKey, slot.assetId == null ? slot.uiKey : slot.assetId));
            }
        }
    }

    @Implementation
    protected static void nGetStreamsOfLayer(long track, String uiKey, List<String> list) {
        StubConfig config = config(track);
        StubSlot slot = config == null ? null : config.slot(uiKey);
        for (StubStream stream : slot == null ? List.<StubStream>of() : slot.streams.values()) {
            list.add(stream.path);
        }
    }

    /** A keyframe stream's default value; a replaceable slot's (UI key) source: provider key, text or file. */
    @Implementation
    protected static SXStreamData<?> nGetStreamData(long track, String path) {
        StubStream stream = stream(track, path);
        if (stream != null) {
            return new SXStreamData<>(path, stream.defaultValue(), stream.hasKeyframes());
        }
        StubConfig config = config(track);
        StubSlot slot = config == null ? null : config.slot(path);
        if (slot == null || !slot.isReplaceable()) {
            return null;
        }
        StubSourceProvider provider = StubSourceProvider.of(slot.provider());
        return new SXStreamData<>(path, provider != null ? provider.key
                : slot.type == StubSlot.TEXT ? slot.text() : slot.file(), false);
    }

    @Implementation
    protected static boolean nSetStreamDefaultValue(long track, String path, Object value) {
        StubStream stream = stream(track, path);
        return stream != null && stream.setDefault(value);
    }

    @Implementation
    protected static boolean nSetKeyframeDifference(long track, String path, Object difference) {
        StubStream stream = stream(track, path);
        return stream != null && stream.shiftKeys(difference);
    }

    @Implementation
    protected static boolean nAddKeyFrame(long track, String path, long timeMs, Object value, int interpolator) {
        StubStream stream = stream(track, path);
        return stream != null && stream.addKey(timeMs, value, interpolator);
    }

    @Implementation
    protected static boolean nAddKeyFrame1(long track, String path, long timeMs, Object value, float inX, float inY,
                                           float outX, float outY) {
        StubStream stream = stream(track, path);
        return stream != null && stream.addBezierKey(timeMs, value, inX, inY, outX, outY);
    }

    @Implementation
    protected static boolean nSetKeyframe(long track, String path, long timeMs, Object value) {
        StubStream stream = stream(track, path);
        return stream != null && stream.setKey(timeMs, value);
    }

    @Implementation
    protected static void nGetKeyframeInterpolateRatio(long track, String path, long timeMs, Map<String, ?> out) {
        StubStream stream = stream(track, path);
        if (stream != null) {
            stream.interpolate(timeMs, out);
        }
    }

    @Implementation
    protected static boolean nRemoveKeyframe(long track, String path, long timeMs) {
        StubStream stream = stream(track, path);
        return stream != null && stream.removeKey(timeMs);
    }

    @Implementation
    protected static void nClearKeyframes(long track, String path) {
        StubStream stream = stream(track, path);
        if (stream != null) {
            stream.clearKeys();
        }
    }

    private static StubConfig config(long m, String tid) {
        StubTrack track = StubTrack.find(m, tid);
        return track == null ? null : config(track.handle);
    }

    /** The config of the template of the track behind a track handle, or null. */
    private static StubConfig config(long track) {
        StubTrack t = StubTrack.of(track);
        StubResource template = t == null ? null : t.resource;
        return template == null ? null : template.config;
    }

    private static StubStream stream(long track, String path) {
        StubConfig config = config(track);
        return config == null ? null : config.stream(path);
    }
}
