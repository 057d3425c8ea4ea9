/*
 * Stand-in for the absent native engine: the sticker manager of a render context (one per context) and its stickers.
 * A sticker is an image file (its size from the image's bounds, one replaceable source: index 0, the image's own
 * slot) or a folder with a config.json (StubConfig: size w x h, its replaceable slots in config order). Its transform
 * is an offset, a scale and a rotation in degrees, both about the sticker's centre; identity puts the image at the
 * comp's top-left corner. A matrix step (row-major 3x3) moves the centre and turns and scales the sticker; the box is
 * the four transformed corners. A replaced source keeps its path and, when it is media, its own transform.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class StubStickerManager {
    public final long handle;
    /** Id -> sticker, in drawing order (the last is on top). */
    private final Map<String, Sticker> mStickers = new LinkedHashMap<>();

    private StubStickerManager() {
        handle = Handles.put(this);
    }

    /** The manager of a render context, made on first use; null for an unknown context. */
    static StubStickerManager forContext(long rc) {
        StubRenderContext r = StubRenderContext.of(rc);
        return r == null ? null
                : (StubStickerManager) r.extras.computeIfAbsent("stickers", k -> new StubStickerManager());
    }

    static StubStickerManager of(long handle) {
        return Handles.get(handle, StubStickerManager.class);
    }

    /** The sticker of a manager handle and id, or null. */
    static Sticker sticker(long manager, String id) {
        StubStickerManager m = of(manager);
        if (m == null) {
            return null;
        }
        synchronized (m) {
            return m.mStickers.get(id);
        }
    }

    /** A new id, or null when the path is neither an image nor a folder with a config. */
    synchronized String add(String path) {
        Sticker sticker = new Sticker();
        int[] size = StubMedia.imageSize(path);
        StubConfig config = size == null && path != null ? StubConfig.load(path) : null;
        if (size != null) {
            sticker.slots.add(size);
        } else if (config != null && config.width > 0 && config.height > 0) {
            size = new int[]{config.width, config.height};
            for (StubSlot slot : config.slots) {
                if (slot.isReplaceable()) {
                    sticker.slots.add(new int[]{slot.width, slot.height});
                }
            }
        } else {
            return null;
        }
        sticker.width = size[0];
        sticker.height = size[1];
        String id = "sticker_" + Handles.put(sticker);
        mStickers.put(id, sticker);
        return id;
    }

    synchronized boolean remove(String id) {
        return mStickers.remove(id) != null;
    }

    /** The topmost sticker covering the point, or null. */
    synchronized String at(float x, float y) {
        String hit = null;
        for (Map.Entry<String, Sticker> e : mStickers.entrySet()) {
            if (e.getValue().contains(x, y)) {
                hit = e.getKey();
            }
        }
        return hit;
    }

    /** Offset, scale and rotation (degrees). */
    public static class Transform {
        public float px;
        public float py;
        public float scaleX = 1;
        public float scaleY = 1;
        public float rotation;

        synchronized void set(float px, float py, float scaleX, float scaleY, float rotation) {
            this.px = px;
            this.py = py;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
        }

        /** Turns and scales by the linear part of a row-major 3x3 step. */
        synchronized void turn(float[] m) {
            double r = Math.toRadians(rotation), cos = Math.cos(r), sin = Math.sin(r);
            double a = (m[0] * cos + m[1] * sin) * scaleX, c = (m[3] * cos + m[4] * sin) * scaleX;
            double b = (m[1] * cos - m[0] * sin) * scaleY, d = (m[4] * cos - m[3] * sin) * scaleY;
            rotation = (float) Math.toDegrees(Math.atan2(c, a));
            scaleX = (float) Math.hypot(a, c);
            scaleY = scaleX == 0 ? 0 : (float) ((a * d - b * c) / scaleX);
        }

        synchronized SXStickerManager.Transform toEngine() {
            SXStickerManager.Transform t = new SXStickerManager.Transform();
            t.px = px;
            t.py = py;
            t.scaleX = scaleX;
            t.scaleY = scaleY;
            t.rotation = rotation;
            return t;
        }
    }

    public static final class Sticker extends Transform {
        float width;
        float height;
        volatile boolean paused;
        /** {width, height} of each replaceable source's slot. */
        final List<int[]> slots = new ArrayList<>();
        /** Replaced sources by index. */
        final Map<Integer, Source> sources = new HashMap<>();

        /** A step about the comp: the centre moves with it, then the sticker turns and scales. */
        synchronized void step(float[] m) {
            float cx = px + width / 2, cy = py + height / 2;
            px = m[0] * cx + m[1] * cy + m[2] - width / 2;
            py = m[3] * cx + m[4] * cy + m[5] - height / 2;
            turn(m);
        }

        /** The comp point of a point of the image. */
        private float[] map(float x, float y) {
            double r = Math.toRadians(rotation), cos = Math.cos(r), sin = Math.sin(r);
            double dx = (x - width / 2) * scaleX, dy = (y - height / 2) * scaleY;
            return new float[]{(float) (px + width / 2 + dx * cos - dy * sin),
                    (float) (py + height / 2 + dx * sin + dy * cos)};
        }

        /** The corners of the image in the comp: top-left, top-right, bottom-right, bottom-left (x, y each). */
        synchronized float[] box() {
            float[] box = new float[8];
            float[][] corners = {map(0, 0), map(width, 0), map(width, height), map(0, height)};
            for (int i = 0; i < 4; i++) {
                box[2 * i] = corners[i][0];
                box[2 * i + 1] = corners[i][1];
            }
            return box;
        }

        synchronized boolean contains(float x, float y) {
            if (scaleX == 0 || scaleY == 0) {
                return false;
            }
            double r = Math.toRadians(rotation), cos = Math.cos(r), sin = Math.sin(r);
            double dx = x - (px + width / 2), dy = y - (py + height / 2);
            double lx = (dx * cos + dy * sin) / scaleX, ly = (dy * cos - dx * sin) / scaleY;
            return Math.abs(lx) <= width / 2 && Math.abs(ly) <= height / 2;
        }

        /**
         * Puts a source at an index: media must be a file the engine reads, other content (text) not empty. With
         * adapt, a media source is scaled to fit its slot.
         */
        synchronized boolean replace(int index, String path, boolean media, boolean adapt) {
            if (index < 0 || index >= slots.size() || path == null || path.isEmpty()
                    || (media && !StubMedia.isSupported(path))) {
                return false;
            }
            Source source = new Source(path, media);
            int[] size = StubMedia.imageSize(path);
            StubMedia.Mp4 mp4 = size == null ? StubMedia.mp4(path) : null;
            size = mp4 != null && mp4.hasVideo ? new int[]{mp4.width, mp4.height} : size;
            if (media && adapt && size != null) {
                int[] slot = slots.get(index);
                float scale = Math.min((float) slot[0] / size[0], (float) slot[1] / size[1]);
                source.transform.set(0, 0, scale, scale, 0);
            }
            sources.put(index, source);
            return true;
        }

        synchronized Source source(int index) {
            return sources.get(index);
        }
    }

    /** A replaced source: its path; media has a transform (offset from its slot's centre), text none. */
    public static final class Source {
        final String path;
        final Transform transform;

        Source(String path, boolean media) {
            this.path = path;
            transform = media ? new Transform() : null;
        }
    }
}
