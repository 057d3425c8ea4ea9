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
        return "watermark_" + Handles.put(paths);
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
    // Records: EngineJob (render and formatter handle), PlayerState (player handle); ShadowFFMuxer, ShadowAudioTrack
    // and ShadowSXMediaCompositor keep theirs.

    @Implementation
    protected long nativeInitRender(long nativeTemplate, android.view.Surface surface,
                                    SXVideoRenderUpdater renderUpdater, SXMediaAudioEncoder audioEncoder,
                                    String configStr, float sampleRatio, int width, int height, int bitRate,
                                    boolean useH265, String encoderParams, boolean isNLE, long ffmuxer,
                                    Object freezeTextureRemapProvider, boolean crossHueEnabled) {
        // Arguments by position: rc, surface, updater, null, audio path, 0, outW, outH, fps, ... ffmuxer.
        StubRenderContext context = StubRenderContext.of(nativeTemplate);
        if (context == null || context.frames <= 0 || ShadowFFMuxer.of(ffmuxer) == null) {
            return 0;
        }
        EngineJob job = new EngineJob(renderUpdater, ffmuxer, bitRate, context.frames);
        job.renderContext = nativeTemplate;
        job.audio = ShadowAudioTrack.audioDurationUs(configStr) > 0;
        return Handles.put(job);
    }

    @Implementation
    protected void nativeStartRender(long videoConfig) {
        startJob(videoConfig);
    }

    /** Like compositorCancel: the job ends with renderCancel before its next frame. */
    @Implementation
    protected void nativeCancelRender(long videoConfig) {
        compositorCancel(videoConfig);
    }

    /** A job over (duration, at most to the file's end) x fps frames of a readable .mp4 with video; else 0. */
    @Implementation
    protected long nativeInitVideoFormatter(android.view.Surface surface, SXMediaAudioEncoder audioEncoder,
                                           String filePath, int width, int height, float[] matrix, float startTime,
                                           float duration, SXVideoRenderUpdater updater, int frameRate,
                                           long ffmuxer) {
        StubMedia.Mp4 source = StubMedia.mp4(filePath);
        if (source == null || !source.hasVideo || ShadowFFMuxer.of(ffmuxer) == null) {
            return 0;
        }
        float seconds = Math.min(duration, source.durationUs / 1e6f - Math.max(startTime, 0));
        return Handles.put(new EngineJob(updater, ffmuxer, frameRate, Math.round(seconds * frameRate)));
    }

    @Implementation
    protected void nativeStartVideoFormatter(long videoConfig) {
        startJob(videoConfig);
    }

    @Implementation
    protected static void compositorCancel(long handle) {
        EngineJob job = Handles.get(handle, EngineJob.class);
        if (job != null) {
            job.cancelled = true;
        }
    }

    private static void startJob(long handle) {
        EngineJob job = Handles.get(handle, EngineJob.class);
        if (job != null) {
            job.run();
            Handles.remove(handle);
        }
    }

    @Implementation
    protected static void nSetAudioTracks(long config, long[] audioTracks) {
        EngineJob.setAudioTracks(config, audioTracks);
    }

    @Implementation
    protected static long nInitPlayer(long config, boolean cc, boolean sc) {
        StubRenderContext context = StubRenderContext.of(config);
        return context == null || context.frames <= 0 ? 0 : Handles.put(new PlayerState(context));
    }

    private static PlayerState player(long handle) {
        return Handles.get(handle, PlayerState.class);
    }

    @Implementation
    protected static void nSetPlayListener(long player, SXTemplatePlayer.PlayStateListener playListener) {
        if (player(player) != null) {
            player(player).listener = playListener;
        }
    }

    @Implementation
    protected static void nPlayerStep(long player, boolean force) {
        if (player(player) != null) {
            player(player).step(0);
        }
    }

    @Implementation
    protected static void nPlayerStep1(long player, int frameNum) {
        if (player(player) != null) {
            player(player).step(frameNum);
        }
    }

    /** A redraw: the current frame is shown and reported again. */
    @Implementation
    protected static void nPlayerStep2(long player, boolean startRecord, boolean isForceUpdate) {
        nPlayerStep(player, isForceUpdate);
    }

    @Implementation
    protected static void nPlayerSetSyncType(long player, int type) {
        if (player(player) != null) {
            player(player).syncType = type;
        }
    }

    @Implementation
    protected static int nPlayerGetSyncType(long player) {
        return player(player) == null ? 0 : player(player).syncType;
    }

    @Implementation
    protected static boolean nPlayerSeek(long player, int frameNum) {
        if (player(player) == null) {
            return false;
        }
        player(player).seek(frameNum);
        return true;
    }

    @Implementation
    protected static void nPlayerRelease(long player) {
        if (player(player) != null) {
            player(player).stopRecord();
            Handles.remove(player);
        }
    }

    @Implementation
    protected static void nPlayerRecord(long player, String file, boolean enable) {
        if (player(player) != null) {
            player(player).startRecord(file, enable);
        }
    }

    @Implementation
    protected static void nPlayerStopRecord(long player) {
        if (player(player) != null) {
            player(player).stopRecord();
        }
    }

    @Implementation
    protected static void nPlayerCapture(long player, android.graphics.Bitmap bmp) {
        if (player(player) != null) {
            bmp.eraseColor(player(player).context.config.background);
        }
    }

    @Implementation
    protected static int nPlayerGetPixel(long player, int x, int y) {
        return player(player) == null ? 0 : player(player).context.config.background;
    }

    // ---- stickers, filters, camera templates, portrait matting, engine context (T12-T14, T20, T21)
    // Records: StubStickerManager (manager handle, per context), StubFilters and StubCameraEffects (per context),
    // StubPortrait. Filter and camera template handles are configs (StubConfig) of their folders.

    /** The engine's global state of this section: the portrait model. */
    @org.robolectric.annotation.Resetter
    public static void resetPortrait() {
        StubPortrait.reset();
    }

    // -- stickers (T12)

    @Implementation
    protected static long nGetNativeStickerManager(long rc, SXTemplate template) {
        StubStickerManager m = StubStickerManager.forContext(rc);
        return m == null ? 0 : m.handle;
    }

    @Implementation
    protected static String nAddSticker(long manager, String path) {
        StubStickerManager m = StubStickerManager.of(manager);
        return m == null ? null : m.add(path);
    }

    @Implementation
    protected static boolean nRemoveSticker(long manager, String id) {
        StubStickerManager m = StubStickerManager.of(manager);
        return m != null && m.remove(id);
    }

    @Implementation
    protected static String nGetStickerAtPoint(long manager, float x, float y) {
        StubStickerManager m = StubStickerManager.of(manager);
        return m == null ? null : m.at(x, y);
    }

    @Implementation
    protected static float[] nGetStickerBoundingBox(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        return s == null ? null : s.box();
    }

    @Implementation
    protected static void nSetStickerMatrix(long manager, String id, float[] matrix) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s != null) {
            s.step(matrix);
        }
    }

    @Implementation
    protected static SXStickerManager.Transform nGetStickerTransform(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        return s == null ? null : s.toEngine();
    }

    @Implementation
    protected static void nSetStickerTransform(long manager, String id, float px, float py, float sx, float sy,
                                               float rotation) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        if (s != null) {
            s.set(px, py, sx, sy, rotation);
        }
    }

    @Implementation
    protected static boolean nReplaceStickerSource(long manager, String id, String path, int index, boolean media,
                                                   boolean adapt) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        return s != null && s.replace(index, path, media, adapt);
    }

    @Implementation
    protected static int nGetStickerReplaceableSourceCount(long manager, String id) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        return s == null ? 0 : s.slots.size();
    }

    /** The path a source was replaced with; null while the sticker's own is there. */
    @Implementation
    protected static String nGetStickerSourcePath(long manager, String id, int index) {
        StubStickerManager.Source source = source(manager, id, index);
        return source == null ? null : source.path;
    }

    /** A replaced media source's transform; null for text or an unreplaced source. */
    @Implementation
    protected static SXStickerManager.Transform nGetSourceLayerTransform(long manager, String id, int index) {
        StubStickerManager.Source source = source(manager, id, index);
        return source == null || source.transform == null ? null : source.transform.toEngine();
    }

    /** Turns and scales a replaced media source. */
    @Implementation
    protected static void nSetStickerLayerMatrix(long manager, int index, String id, float[] matrix) {
        StubStickerManager.Source source = source(manager, id, index);
        if (source != null && source.transform != null) {
            source.transform.turn(matrix);
        }
    }

    /** Moves a replaced media source by the step's translation. */
    @Implementation
    protected static void nSetStickerLayerTranslate(long manager, int index, String id, float[] matrix) {
        StubStickerManager.Source source = source(manager, id, index);
        if (source != null && source.transform != null) {
            StubStickerManager.Transform t = source.transform;
            synchronized (t) {
                t.set(t.px + matrix[2], t.py + matrix[5], t.scaleX, t.scaleY, t.rotation);
            }
        }
    }

    @Implementation
    protected static void nSetStickerLayerTransform(long manager, String id, int index, float px, float py, float sx,
                                                    float sy, float rotation) {
        StubStickerManager.Source source = source(manager, id, index);
        if (source != null && source.transform != null) {
            source.transform.set(px, py, sx, sy, rotation);
        }
    }

    private static StubStickerManager.Source source(long manager, String id, int index) {
        StubStickerManager.Sticker s = StubStickerManager.sticker(manager, id);
        return s == null ? null : s.source(index);
    }

    // -- filters (T13)

    @Implementation
    protected static long initFilter(String path) {
        StubConfig config = path == null ? null : StubConfig.load(path);
        return config == null ? 0 : config.handle;
    }

    @Implementation
    protected static String getFilterName(long filter) {
        StubConfig config = Handles.get(filter, StubConfig.class);
        return config == null ? null : config.name;
    }

    @Implementation
    protected String nativeAddFilter(long rc, long filter, String previousId) {
        StubFilters filters = StubFilters.of(rc);
        return filters == null ? null : filters.add(filter, previousId);
    }

    /** Arguments as callers pass them: context, filter. */
    @Implementation
    protected static String preloadFilter(long rc, long filter) {
        StubFilters filters = StubFilters.of(rc);
        return filters == null ? null : filters.add(filter, null);
    }

    @Implementation
    protected static void removeFilter(long rc, String id) {
        StubFilters filters = StubFilters.of(rc);
        if (filters != null) {
            filters.remove(id);
        }
    }

    @Implementation
    protected static void nSetFilterAlpha(long rc, String id, float alpha) {
        StubFilters filters = StubFilters.of(rc);
        if (filters != null) {
            filters.setAlpha(id, alpha);
        }
    }

    @Implementation
    protected static float nGetFilterAlpha(long rc, String id) {
        StubFilters filters = StubFilters.of(rc);
        return filters == null ? 0 : filters.alpha(id);
    }

    // -- camera (T14): contexts of the camera's frames, endless

    @Implementation
    protected long createCameraRenderContext(int width, int height, int fps, int frames, Object camera) {
        return new StubRenderContext(new StubConfig(null, width, height, fps, frames), null).handle;
    }

    @Implementation
    protected static long createCameraTemplateRenderContext(int width, int height, int fps, SXCamera camera) {
        return new StubRenderContext(new StubConfig(null, width, height, fps, Integer.MAX_VALUE), null).handle;
    }

    @Implementation
    protected static long createCameraTemplate(String path) {
        StubConfig config = path == null ? null : StubConfig.load(path);
        return config == null ? 0 : config.handle;
    }

    // -- portrait matting (T20)

    @Implementation
    protected static boolean nInitPortrait(String path, int mode) {
        return StubPortrait.init(path);
    }

    @Implementation
    protected static boolean nSetPortraitGrade(int grade) {
        return StubPortrait.hasModel();
    }
}
