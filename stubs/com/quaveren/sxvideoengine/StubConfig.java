/*
 * Stand-in for the absent native engine: a template config, the record behind a config handle. It is read from a
 * config.json in the plainest Bodymovin form (top-level w, h, fr, ip, op, nm, v; frames = op - ip) and keeps what the
 * caller sets. Documented extensions, all optional: "bg" ("#RRGGBB" or "#AARRGGBB", default opaque black),
 * "description", "uuid", "uiVersion", and the slots: Bodymovin "layers" ({"nm": UI key, "ty": 2 media or 5 text,
 * "refId": an entry of "assets" ({"id", "w", "h", "u", "p"}), "w"/"h", "ip"/"op", "ks": {stream: {"k": value}},
 * a text layer's text at t.d.k[0].s.t}). Size 0 x 0 when w or h is absent.
 */
package com.quaveren.sxvideoengine;

import android.graphics.Color;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.SXCustomSourceProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@DoNotInstrument
public final class StubConfig {
    /** The folder the config came from, or null (JSON of SXConfigUtils, a video or camera context). */
    public final String folder;
    public final int width;
    public final int height;
    public final int fps;
    /** The rate as written ("fr" may be fractional). */
    public final float frameRate;
    /** Frames of the main comp: op - ip. */
    public final int frames;
    public final String name;
    public final String version;
    public final String description;
    public final String uuid;
    public final String uiVersion;
    /** The slots (layers with a UI key), in config order. */
    public final List<StubSlot> slots = new ArrayList<>();
    /** ARGB. */
    public volatile int background = 0xFF000000;
    /** Output size = main size x ratio. */
    public volatile float ratio = 1f;
    public final long handle;

    /** A config of the given main comp, with no slots: video and camera render contexts. */
    public StubConfig(String folder, int width, int height, int fps, int frames) {
        this.folder = folder;
        this.width = width;
        this.height = height;
        this.fps = fps;
        frameRate = fps;
        this.frames = frames;
        name = null;
        version = null;
        description = null;
        uuid = null;
        uiVersion = null;
        handle = Handles.put(this);
    }

    private StubConfig(String folder, JSONObject json) {
        this.folder = folder;
        width = json.optInt("w");
        height = json.optInt("h");
        frameRate = (float) json.optDouble("fr", 0);
        fps = Math.round(frameRate);
        int ip = (int) Math.round(json.optDouble("ip", 0));
        frames = (int) Math.round(json.optDouble("op", ip)) - ip;
        name = json.optString("nm", null);
        version = json.optString("v", null);
        description = json.optString("description", null);
        uuid = json.optString("uuid", null);
        uiVersion = json.optString("uiVersion", null);
        String bg = json.optString("bg", null);
        if (bg != null) {
            background = Color.parseColor(bg);
        }
        JSONObject assets = new JSONObject();
        JSONArray assetArray = json.optJSONArray("assets");
        for (int i = 0; assetArray != null && i < assetArray.length(); i++) {
            JSONObject asset = assetArray.optJSONObject(i);
            if (asset != null) {
                try {
                    assets.put(asset.optString("id"), asset);
                } catch (JSONException ignored) {
                }
            }
        }
        JSONArray layers = json.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layer = layers.optJSONObject(i);
            if (layer != null && layer.has("nm")) {
                slots.add(new StubSlot(this, layer, assets.optJSONObject(layer.optString("refId")), ip, frames + ip));
            }
        }
        handle = Handles.put(this);
    }

    /** Reads folder/config.json; null when it is missing or not JSON. */
    public static StubConfig load(String folder) {
        try {
            byte[] bytes = Files.readAllBytes(new File(folder, "config.json").toPath());
            return parse(folder, new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a config from JSON text; null when it is not a JSON object. */
    public static StubConfig parse(String folder, String json) {
        try {
            return new StubConfig(folder, new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /** The config behind a config handle or a render context handle; null for anything else. */
    public static StubConfig of(long handle) {
        StubConfig config = Handles.get(handle, StubConfig.class);
        if (config == null) {
            StubRenderContext rc = Handles.get(handle, StubRenderContext.class);
            config = rc == null ? null : rc.config;
        }
        return config;
    }

    public int outputWidth() {
        return Math.round(width * ratio);
    }

    public int outputHeight() {
        return Math.round(height * ratio);
    }

    /** The slot of a UI key, or null. */
    public StubSlot slot(String uiKey) {
        for (StubSlot slot : slots) {
            if (slot.uiKey.equals(uiKey)) {
                return slot;
            }
        }
        return null;
    }

    /** The keyframe stream at "<UI key>/<stream>", or null. */
    public StubStream stream(String path) {
        int slash = path == null ? -1 : path.lastIndexOf('/');
        StubSlot slot = slash < 0 ? null : slot(path.substring(0, slash));
        return slot == null ? null : slot.streams.get(path.substring(slash + 1));
    }

    /**
     * What the engine does per frame for the slots fed by a custom source provider (for the render and player
     * stand-ins): each enabled one that shows at the frame asks its provider's renderer for a texture, passing the
     * slot's UI key and the time in seconds from the slot's in point, and whether to flip it.
     */
    public void drawFrame(int frame) {
        for (StubSlot slot : slots) {
            StubSourceProvider provider = StubSourceProvider.of(slot.provider());
            if (provider != null && slot.enabled() && frame >= slot.inFrame && frame < slot.outFrame
                    && frameRate > 0) {
                provider.renderer.updateTexture(slot.uiKey, (frame - slot.inFrame) / (double) frameRate);
                provider.renderer.flipVertical();
            }
        }
    }

    /** SXTemplate flags: NORMAL_TEMPLATE, plus POWER_TEXT with a text slot. */
    public int featureType() {
        int type = SXTemplate.NORMAL_TEMPLATE;
        for (StubSlot slot : slots) {
            if (slot.type == StubSlot.TEXT) {
                type |= SXTemplate.POWER_TEXT;
            }
        }
        return type;
    }

    /**
     * Applies a replace JSON, {UI key: value}: a media slot takes a file the engine reads or the key of one of the
     * given custom source providers, a text slot takes its text. All or nothing: false for anything else.
     */
    public boolean replace(String json, List<SXCustomSourceProvider> providers) {
        JSONObject map;
        try {
            map = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        List<Runnable> changes = new ArrayList<>();
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            String key = it.next();
            StubSlot slot = slot(key);
            Object value = map.opt(key);
            if (slot == null || !(value instanceof String)) {
                return false;
            }
            String s = (String) value;
            long provider = StubSourceProvider.find(providers, s);
            if (slot.type == StubSlot.TEXT) {
                changes.add(() -> slot.setText(s));
            } else if (slot.isMedia() && provider != 0) {
                changes.add(() -> slot.setProvider(provider));
            } else if (slot.isMedia() && StubMedia.isSupported(s)) {
                changes.add(() -> slot.setFile(s));
            } else {
                return false;
            }
        }
        for (Runnable change : changes) {
            change.run();
        }
        return true;
    }

    /** The slots replaceable files fill, in order (media layers). */
    public List<StubSlot> mediaSlots() {
        List<StubSlot> list = new ArrayList<>();
        for (StubSlot slot : slots) {
            if (slot.isMedia()) {
                list.add(slot);
            }
        }
        return list;
    }
}
