/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXVideo. It keeps plain state per handle
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for. nativeIsLicenseValid has no shadow: it answers false, always.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Color;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.SXCustomSourceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
@Implements(SXVideo.class)
public class ShadowSXVideo {

    // ---- templates: load, inspect, fill, commit, edit, keyframes, support checks (T2-T5, T7, T17)
    // Records: StubConfig (config handle), StubSlot (layer / segment handle), StubRenderContext (rc handle).

    /** The stand-in engine's version, what compareTemplateVersion compares a template's "v" with. */
    static final String ENGINE_VERSION = "5.7.0";

    @Implementation
    protected long nativeInitVideoTemplate(String folder) {
        StubConfig config = StubConfig.load(folder);
        return config == null ? 0 : config.handle;
    }

    /** Every ConfigType is read in StubConfig's one form. */
    @Implementation
    protected long nativeInitVideoTemplateWithJson(String folder, String json, int configType) {
        StubConfig config = StubConfig.parse(folder, json);
        return config == null ? 0 : config.handle;
    }

    @Implementation
    protected int nativeMainCompWidth(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.width;
    }

    @Implementation
    protected int nativeMainCompHeight(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.height;
    }

    @Implementation
    protected int nativeFrameRate(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.fps;
    }

    @Implementation
    protected int nativeConfigDuration(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.frames;
    }

    @Implementation
    protected int nativeRealDuration(long rc) {
        StubRenderContext r = StubRenderContext.of(rc);
        return r == null ? 0 : r.frames;
    }

    @Implementation
    protected void nativeSetBackgroundColor(long config, float r, float g, float b, float a) {
        StubConfig c = StubConfig.of(config);
        if (c != null) {
            c.background = Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
        }
    }

    @Implementation
    protected int nativeGetBackgroundColor(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.background;
    }

    @Implementation
    protected static String getConfigVersion(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? null : c.version;
    }

    @Implementation
    protected static String getVECurrentVersion() {
        return ENGINE_VERSION;
    }

    /** -1, 0 or 1 as the template's version is older than, equal to or newer than the engine's; 0 without one. */
    @Implementation
    protected static int compareTemplateVersion(long config) {
        StubConfig c = StubConfig.of(config);
        if (c == null || c.version == null) {
            return 0;
        }
        String[] a = c.version.split("\\."), b = ENGINE_VERSION.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0, y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Flags of SXTemplate: NORMAL_TEMPLATE, plus POWER_TEXT when the template has a text slot. */
    @Implementation
    protected static int nativeGetFeatureType(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.featureType();
    }

    @Implementation
    protected static void nSetResolutionRatio(long config, int percent) {
        StubConfig c = StubConfig.of(config);
        if (c != null) {
            c.ratio = percent / 100f;
        }
    }

    @Implementation
    protected static int nGetOutputWidth(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.outputWidth();
    }

    @Implementation
    protected static int nGetOutputHeight(long config) {
        StubConfig c = StubConfig.of(config);
        return c == null ? 0 : c.outputHeight();
    }

    @Implementation
    protected static void releaseTemplate(long config, long rc) {
        Handles.remove(config);
        Handles.remove(rc);
    }

    // -- slots (T3)

    /** The paths fill the media slots in order. */
    @Implementation
    protected void nativeSetReplaceableFilePaths(long config, String[] paths, boolean adapt) {
        StubConfig c = StubConfig.of(config);
        if (c == null || paths == null) {
            return;
        }
        List<StubSlot> slots = c.mediaSlots();
        for (int i = 0; i < paths.length && i < slots.size(); i++) {
            slots.get(i).setFile(paths[i]);
        }
    }

    @Implementation
    protected void nativeSetFileForAsset(long config, String uiKey, String path) {
        StubConfig c = StubConfig.of(config);
        StubSlot slot = c == null ? null : c.slot(uiKey);
        if (slot != null) {
            slot.setFile(path);
        }
    }

    @Implementation
    protected String nativeGetAssetJsonForUIKey(long config, String uiKey) {
        StubConfig c = StubConfig.of(config);
        StubSlot slot = c == null ? null : c.slot(uiKey);
        return slot == null ? null : slot.assetJson();
    }

    @Implementation
    protected static boolean nSetReplaceJson(long config, String json, boolean adapt) {
        StubConfig c = StubConfig.of(config);
        return c != null && c.replace(json, null);
    }

    @Implementation
    protected static boolean nSetReplaceJson1(long config, String json, boolean adapt,
                                              List<SXCustomSourceProvider> providers) {
        StubConfig c = StubConfig.of(config);
        return c != null && c.replace(json, providers);
    }

    @Implementation
    protected static void setFontFolder(String folder) {
        StubFonts.setFolder(folder);
    }

    @Implementation
    protected static void setFontFiles(String[] paths) {
        StubFonts.setFiles(paths);
    }

    @Implementation
    protected static void setDefaultFont(String name) {
        StubFonts.setDefault(name);
    }

    // -- commit and edit (T4, T7)

    /** The context over the config; its text slots are drawn through the template's text render. */
    @Implementation
    protected long nativeCommitConfig(long config, boolean sourcePrepare, long cacheBytes, Object template,
                                      String drawTextCacheDir) {
        StubConfig c = StubConfig.of(config);
        if (c == null) {
            return 0;
        }
        SXTemplate t = (SXTemplate) template;
        for (StubSlot slot : c.slots) {
            if (slot.type == StubSlot.TEXT && t != null) {
                String image = t.drawText(slot.drawTextJson());
                if (image != null) {
                    slot.setFile(image);
                }
            }
        }
        return new StubRenderContext(c, t).handle;
    }

    @Implementation
    protected static long createVideoRenderContext(String path, int width, int height, int fps, long frames,
                                                   SXTemplate template) {
        StubConfig config = new StubConfig(null, width, height, fps, (int) frames);
        return new StubRenderContext(config, template).handle;
    }

    @Implementation
    protected static long getConfig(long rc) {
        StubRenderContext r = StubRenderContext.of(rc);
        return r == null ? 0 : r.config.handle;
    }

    @Implementation
    protected static boolean checkRenderContextInvalid(long rc) {
        return StubRenderContext.of(rc) != null;
    }

    /** The comps holding the UI key's layer: the main comp (its handle is the config's); empty for none. */
    @Implementation
    protected long[] nativeGetCompsForUIKey(long rc, String uiKey) {
        StubConfig c = StubConfig.of(rc);
        return c == null || c.slot(uiKey) == null ? new long[0] : new long[]{c.handle};
    }

    @Implementation
    protected long nativeSegmentThatUsesFile(long rc, String path) {
        StubConfig c = StubConfig.of(rc);
        for (StubSlot slot : c == null ? new ArrayList<StubSlot>() : c.slots) {
            if (path != null && path.equals(slot.file())) {
                return slot.handle;
            }
        }
        return 0;
    }

    @Implementation
    protected boolean nativeReplaceFileForSegment(long segment, String path, String newPath) {
        StubSlot slot = Handles.get(segment, StubSlot.class);
        if (slot == null || path == null || !path.equals(slot.file())) {
            return false;
        }
        slot.setFile(newPath);
        return true;
    }

    @Implementation
    protected long nativeGetLayerForUIKey(long rc, String uiKey) {
        StubConfig c = StubConfig.of(rc);
        StubSlot slot = c == null ? null : c.slot(uiKey);
        return slot == null ? 0 : slot.handle;
    }

    @Implementation
    protected boolean nativeIsLayerEnable(long layer) {
        StubSlot slot = Handles.get(layer, StubSlot.class);
        return slot != null && slot.enabled();
    }

    @Implementation
    protected void nativeSetLayerEnabled(long layer, boolean enabled) {
        StubSlot slot = Handles.get(layer, StubSlot.class);
        if (slot != null) {
            slot.setEnabled(enabled);
        }
    }

    @Implementation
    protected int[] nativeGetLayerSize(long layer) {
        StubSlot slot = Handles.get(layer, StubSlot.class);
        return slot == null ? new int[2] : new int[]{slot.width, slot.height};
    }

    @Implementation
    protected String nativeGetLayerAssetJson(long layer) {
        StubSlot slot = Handles.get(layer, StubSlot.class);
        return slot == null ? null : slot.assetJson();
    }

    /** Accepted for a media slot of this context and a file the engine reads. */
    @Implementation
    protected boolean nativeSetLayerAVSource(long rc, long layer, String path) {
        StubSlot slot = Handles.get(layer, StubSlot.class);
        if (slot == null || slot.config != StubConfig.of(rc) || !slot.isMedia() || !StubMedia.isSupported(path)) {
            return false;
        }
        slot.setFile(path);
        return true;
    }

    @Implementation
    protected String nativeAddWatermark(long rc, String path, int x, int y, float offsetX, float offsetY,
                                        float start, float duration) {
        return addWatermark(rc, new String[]{path});
    }

    @Implementation
    protected String nativeAddWatermark1(long rc, String[] paths, int x, int y, float offsetX, float offsetY,
                                         float start, float duration) {
        return addWatermark(rc, paths);
    }

    /** A new id when every file is an image or a video the engine reads; null otherwise. */
    private static String addWatermark(long rc, String[] paths) {
        StubRenderContext r = StubRenderContext.of(rc);
        if (r == null || paths == null || paths.length == 0) {
            return null;
        }
        for (String path : paths) {
            if (StubMedia.imageSize(path) == null && StubMedia.mp4(path) == null) {
                return null;
            }
        }
        String id = "watermark_" + Handles.put(paths);
        synchronized (r.watermarks) {
            r.watermarks.put(id, paths.clone());
        }
        return id;
    }

    @Implementation
    protected void nativeRemoveWatermark(long rc, String id) {
        StubRenderContext r = StubRenderContext.of(rc);
        if (r != null) {
            synchronized (r.watermarks) {
                r.watermarks.remove(id);
            }
        }
    }

    /** A JSON array of paths: they fill the media slots in order, as replaceable files do. */
    @Implementation
    protected static void setDynamicSubFiles(long rc, String json) {
        StubConfig c = StubConfig.of(rc);
        if (c == null) {
            return;
        }
        try {
            JSONArray paths = new JSONArray(json);
            List<StubSlot> slots = c.mediaSlots();
            for (int i = 0; i < paths.length() && i < slots.size(); i++) {
                slots.get(i).setFile(paths.getString(i));
            }
        } catch (JSONException | NullPointerException ignored) {
        }
    }

    /** A JSON array of {drawTextId, mediaFilePath, text, ...}: each sets the text and image of that slot. */
    @Implementation
    protected static void setDynamicSubTexts(long rc, String json, String imageDir) {
        StubConfig c = StubConfig.of(rc);
        if (c == null) {
            return;
        }
        try {
            JSONArray texts = new JSONArray(json);
            for (int i = 0; i < texts.length(); i++) {
                JSONObject text = texts.getJSONObject(i);
                StubSlot slot = c.slot(text.optString("drawTextId"));
                if (slot != null) {
                    slot.setText(text.optString("text", slot.text()));
                    if (text.has("mediaFilePath")) {
                        slot.setFile(text.getString("mediaFilePath"));
                    }
                }
            }
        } catch (JSONException | NullPointerException ignored) {
        }
    }

    // -- support checks (T17)

    @Implementation
    protected static boolean checkFileSupport(String path) {
        return StubMedia.isSupported(path);
    }

    /** A .wav or an .mp4 with a sound track. */
    @Implementation
    protected static boolean checkAudioSupport(String path) {
        StubMedia.Mp4 mp4 = StubMedia.mp4(path);
        return StubMedia.wav(path) != null || (mp4 != null && mp4.hasAudio);
    }

    // ---- render, preview, frame grab, record, extra audio, re-encode, composite (T6, T8-T11, T15, T16)

    // ---- stickers, filters, camera templates, portrait matting, engine context (T12-T14, T20, T21)
}
