/*
 * Stand-in for the absent native engine: the natives of SXConfigUtils, a template config read from JSON with no
 * template (StubConfig's form) plus the number of files the caller has. Replaceable media slots take the files
 * round-robin: slot j gets file j % count (count 0: one file per slot). Times are seconds (frames / fr).
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
@Implements(SXConfigUtils.class)
public class ShadowSXConfigUtils {

    /** The record behind an SXConfigUtils handle. */
    static final class Record {
        final StubConfig config;
        final int fileCount;

        Record(StubConfig config, int fileCount) {
            this.config = config;
            this.fileCount = fileCount;
        }

        /** The file index a media slot takes. */
        int fileIndex(int slot) {
            return fileCount > 0 ? slot % fileCount : slot;
        }
    }

    @Implementation
    protected static long nCreateHandle(String json, int fileCount) {
        StubConfig config = StubConfig.parse(null, json);
        return config == null ? 0 : Handles.put(new Record(config, fileCount));
    }

    /** The related JSON is a replace JSON applied to the config (StubConfig.replace); refused, no handle. */
    @Implementation
    protected static long nCreateHandle1(String json, String relatedJson, boolean replaceAll) {
        StubConfig config = StubConfig.parse(null, json);
        if (config == null || (!relatedJson.isEmpty() && !config.replace(relatedJson, null))) {
            return 0;
        }
        return Handles.put(new Record(config, 0));
    }

    private static StubConfig config(long handle) {
        Record record = Handles.get(handle, Record.class);
        return record == null ? null : record.config;
    }

    @Implementation
    protected static float nGetDuration(long handle) {
        StubConfig c = config(handle);
        return c == null || c.frameRate <= 0 ? 0 : c.frames / c.frameRate;
    }

    /** A size, a rate and frames. */
    @Implementation
    protected static boolean nIsValid(long handle) {
        StubConfig c = config(handle);
        return c != null && c.width > 0 && c.height > 0 && c.frameRate > 0 && c.frames > 0;
    }

    @Implementation
    protected static float nGetFps(long handle) {
        StubConfig c = config(handle);
        return c == null ? 0 : c.frameRate;
    }

    @Implementation
    protected static int nGetWidth(long handle) {
        StubConfig c = config(handle);
        return c == null ? 0 : c.width;
    }

    @Implementation
    protected static int nGetHeight(long handle) {
        StubConfig c = config(handle);
        return c == null ? 0 : c.height;
    }

    @Implementation
    protected static int nGetTemplateType(long handle) {
        StubConfig c = config(handle);
        return c == null ? 0 : c.featureType();
    }

    @Implementation
    protected static String nGetVersion(long handle) {
        StubConfig c = config(handle);
        return c == null ? null : c.version;
    }

    @Implementation
    protected static String nGetUIVersion(long handle) {
        StubConfig c = config(handle);
        return c == null ? null : c.uiVersion;
    }

    @Implementation
    protected static String nGetDescription(long handle) {
        StubConfig c = config(handle);
        return c == null ? null : c.description;
    }

    @Implementation
    protected static String nGetUUID(long handle) {
        StubConfig c = config(handle);
        return c == null ? null : c.uuid;
    }

    @Implementation
    protected static void nDeleteHandle(long handle) {
        if (Handles.get(handle, Record.class) != null) {
            Handles.remove(handle);
        }
    }

    /** The media slots that take the file. */
    @Implementation
    protected static void nGetRelatedAssetForFile(long handle, int index, List<SXTemplateAsset> list) {
        Record record = Handles.get(handle, Record.class);
        List<StubSlot> slots = record == null ? new ArrayList<>() : record.config.mediaSlots();
        for (int j = 0; j < slots.size(); j++) {
            if (record.fileIndex(j) == index) {
                list.add(slots.get(j).toAsset());
            }
        }
    }

    /** Per media slot: the file it takes, its UI key, its in and out time. */
    @Implementation
    protected static void nGetReplaceableAssetTimeRange(long handle, List<SXTemplateAssetTimeRange> list) {
        Record record = Handles.get(handle, Record.class);
        List<StubSlot> slots = record == null ? new ArrayList<>() : record.config.mediaSlots();
        for (int j = 0; j < slots.size(); j++) {
            StubSlot slot = slots.get(j);
            float fps = record.config.frameRate;
            SXTemplateAssetTimeRange range = ReflectionHelpers.callConstructor(SXTemplateAssetTimeRange.class);
            ReflectionHelpers.setField(range, "mFileIndex", record.fileIndex(j));
            ReflectionHelpers.setField(range, "mKey", slot.uiKey);
            ReflectionHelpers.setField(range, "mInPoint", fps <= 0 ? 0f : slot.inFrame / fps);
            ReflectionHelpers.setField(range, "mOutPoint", fps <= 0 ? 0f : slot.outFrame / fps);
            list.add(range);
        }
    }

    @Implementation
    protected static void nGetReplaceableAsset(long handle, ArrayList<SXTemplateAsset> list) {
        StubConfig c = config(handle);
        for (StubSlot slot : c == null ? List.<StubSlot>of() : c.slots) {
            if (slot.isReplaceable()) {
                list.add(slot.toAsset());
            }
        }
    }

    @Implementation
    protected static SXTemplateAsset nGetAssetByUiKey(long handle, String key) {
        StubConfig c = config(handle);
        StubSlot slot = c == null ? null : c.slot(key);
        return slot == null ? null : slot.toAsset();
    }
}
