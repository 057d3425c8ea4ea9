/*
 * Stand-in for the absent native engine: one slot of a template config, a layer with a UI key (StubConfig tells the
 * config.json form). Its handle is the layer id the engine hands out. It keeps what the caller sets: the file, the
 * text, the enabled flag, the keyframe streams.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@DoNotInstrument
public final class StubSlot {
    public static final int MEDIA = 2;
    public static final int TEXT = 5;

    public final StubConfig config;
    public final String uiKey;
    /** Bodymovin layer type: 2 media, 5 text, others fixed content. */
    public final int type;
    /** The asset id (refId), or null. */
    public final String assetId;
    public final int width;
    public final int height;
    /** In and out frame of the layer. */
    public final int inFrame;
    public final int outFrame;
    /** Stream name -> stream, from the layer's "ks". */
    public final Map<String, StubStream> streams = new LinkedHashMap<>();
    public final long handle;
    private final JSONObject mAsset;
    private String mFile;
    private String mText;
    private boolean mEnabled = true;
    /** Handle of the custom source provider feeding this slot, 0 for none. */
    private long mProvider;

    StubSlot(StubConfig config, JSONObject layer, JSONObject asset, int ip, int op) {
        this.config = config;
        uiKey = layer.optString("nm");
        type = layer.optInt("ty");
        assetId = asset == null ? null : asset.optString("id");
        mAsset = asset == null ? new JSONObject() : asset;
        width = layer.optInt("w", mAsset.optInt("w"));
        height = layer.optInt("h", mAsset.optInt("h"));
        inFrame = layer.optInt("ip", ip);
        outFrame = layer.optInt("op", op);
        if (asset != null && asset.has("p")) {
            String folder = asset.optString("u", "");
            mFile = config.folder == null ? folder + asset.optString("p")
                    : new File(new File(config.folder, folder), asset.optString("p")).getPath();
        }
        JSONObject text = layer.optJSONObject("t");
        if (text != null) {
            try {
                mText = text.getJSONObject("d").getJSONArray("k").getJSONObject(0).getJSONObject("s").getString("t");
            } catch (JSONException ignored) {
            }
        }
        JSONObject ks = layer.optJSONObject("ks");
        if (ks != null) {
            for (Iterator<String> it = ks.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject stream = ks.optJSONObject(key);
                Object value = stream == null ? null : StubStream.value(stream.opt("k"));
                if (value != null) {
                    streams.put(key, new StubStream(uiKey + "/" + key, value));
                }
            }
        }
        handle = Handles.put(this);
    }

    public boolean isMedia() {
        return type == MEDIA;
    }

    public synchronized String file() {
        return mFile;
    }

    public synchronized void setFile(String file) {
        mFile = file;
        mProvider = 0;
    }

    public synchronized String text() {
        return mText;
    }

    public synchronized void setText(String text) {
        mText = text;
    }

    public synchronized boolean enabled() {
        return mEnabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public synchronized long provider() {
        return mProvider;
    }

    public synchronized void setProvider(long provider) {
        mProvider = provider;
    }

    /** The asset of this slot as JSON: the config's entry with the current file ("u", "p"), size and text. */
    public synchronized String assetJson() {
        try {
            JSONObject json = new JSONObject(mAsset.toString());
            json.put("id", assetId == null ? uiKey : assetId);
            json.put("w", width);
            json.put("h", height);
            if (mFile != null) {
                File file = new File(mFile);
                json.put("u", file.getParent() == null ? "" : file.getParent() + "/");
                json.put("p", file.getName());
            }
            if (mText != null) {
                json.put("t", mText);
            }
            if (mProvider != 0) {
                json.put("provider", mProvider);
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Replaceable: a media slot takes a file, a text slot a text. */
    public boolean isReplaceable() {
        return type == MEDIA || type == TEXT;
    }

    /** The slot as the engine describes it to Java: an SXTemplateAsset. */
    public SXTemplateAsset toAsset() {
        SXTemplateAsset asset = ReflectionHelpers.callConstructor(SXTemplateAsset.class);
        String file = file();
        ReflectionHelpers.setField(asset, "mKey", assetId == null ? uiKey : assetId);
        ReflectionHelpers.setField(asset, "mUIKey", uiKey);
        ReflectionHelpers.setField(asset, "mName", file == null ? null : new File(file).getName());
        ReflectionHelpers.setField(asset, "mWidth", width);
        ReflectionHelpers.setField(asset, "mHeight", height);
        ReflectionHelpers.setField(asset, "mAsstJson", assetJson());
        ReflectionHelpers.setField(asset, "mType", type == MEDIA ? SXTemplateAsset.SX_SOURCE_TYPE_AV_FILE
                : type == TEXT ? SXTemplateAsset.SX_SOURCE_TYPE_POWER_TEXT
                : type == 0 ? SXTemplateAsset.SX_SOURCE_TYPE_RENDER_COMP
                : type == 1 ? SXTemplateAsset.SX_SOURCE_TYPE_SOLID_COLOR : SXTemplateAsset.SX_SOURCE_TYPE_UNKNOWN_SOURCE);
        ReflectionHelpers.setField(asset, "mReplaceable", isReplaceable());
        ReflectionHelpers.setField(asset, "mReplaceType", type == MEDIA ? SXTemplateAsset.SX_REPLACE_TYPE_MEDIA_FILE
                : type == TEXT ? SXTemplateAsset.SX_REPLACE_TYPE_TEXT : SXTemplateAsset.SX_REPLACE_TYPE_NONE);
        return asset;
    }

    /** What the engine hands SXTemplate.drawText for a text slot (the form of setDynamicSubTexts). */
    public synchronized String drawTextJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("drawTextId", uiKey);
            json.put("text", mText == null ? "" : mText);
            json.put("width", width);
            json.put("height", height);
            if (StubFonts.defaultFont() != null) {
                json.put("fontFamily", StubFonts.defaultFont());
            }
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
