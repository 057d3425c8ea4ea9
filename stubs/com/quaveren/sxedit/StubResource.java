/*
 * Stand-in for the absent native engine: the record behind an SXResource handle, with the facts read from its file
 * (com.quaveren.sxvideoengine.StubMedia: image bounds, .mp4 header, .wav header; a template folder's config.json
 * through StubConfig) or from the composite it was made of. A copy "held" by a track or an effect is the engine's.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;
import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxvideoengine.StubConfig;
import com.quaveren.sxvideoengine.StubMedia;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@DoNotInstrument
public final class StubResource {
    public final String path;
    /** SXResourceType value. */
    public final int type;
    /** SXFileType ordinal. */
    public final int fileType;
    /** {width, height} or null. */
    public final int[] size;
    /** Seconds; 0 for an image. */
    public final double duration;
    public final int sampleRate;
    public final int channels;
    /** The template's config, or null. */
    public final StubConfig config;
    /** The composite a composite resource was made of, or null. */
    public final StubComposite composite;
    public final boolean held;
    public volatile boolean applySettings;
    public volatile boolean interpolator;
    public final Map<String, String> fields = new ConcurrentHashMap<>();
    public final long handle;

    private StubResource(String path, int type, int fileType, int[] size, double duration, int sampleRate,
                         int channels, StubConfig config, StubComposite composite, boolean held) {
        this.path = path;
        this.type = type;
        this.fileType = fileType;
        this.size = size;
        this.duration = duration;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.config = config;
        this.composite = composite;
        this.held = held;
        handle = Handles.put(this);
    }

    public static StubResource of(long handle) {
        return Handles.get(handle, StubResource.class);
    }

    /** A resource of the file (or folder with a config.json) at path, of the SXResourceType value type. */
    public static StubResource fromFile(String path, int type, boolean held) {
        if (type == SXResourceType.Template.value || (path != null && new File(path, "config.json").isFile())) {
            StubConfig config = path == null ? null : StubConfig.load(path);
            return new StubResource(path, type, SXFileType.UnknownFile.ordinal(),
                    config == null ? null : new int[]{config.width, config.height},
                    config == null || config.frameRate <= 0 ? 0 : config.frames / config.frameRate, 0, 0, config,
                    null, held);
        }
        int[] image = StubMedia.imageSize(path);
        if (image != null) {
            return new StubResource(path, type, SXFileType.ImageFile.ordinal(), image, 0, 0, 0, null, null, held);
        }
        StubMedia.Wav wav = StubMedia.wav(path);
        if (wav != null) {
            return new StubResource(path, type, SXFileType.AudioFile.ordinal(), null, wav.durationUs / 1e6,
                    wav.sampleRate, wav.channels, null, null, held);
        }
        StubMedia.Mp4 mp4 = StubMedia.mp4(path);
        if (mp4 != null && (mp4.hasVideo || mp4.hasAudio)) {
            return new StubResource(path, type, (mp4.hasVideo ? SXFileType.VideoFile : SXFileType.AudioFile).ordinal(),
                    mp4.hasVideo ? new int[]{mp4.width, mp4.height} : null, mp4.durationUs / 1e6, 0, 0, null, null,
                    held);
        }
        return new StubResource(path, type, SXFileType.UnknownFile.ordinal(), null, 0, 0, 0, null, null, held);
    }

    /** A resource of a composite: its size and duration. */
    public static StubResource fromComposite(StubComposite composite, boolean held) {
        return new StubResource(null, SXResourceType.Composite.value, SXFileType.UnknownFile.ordinal(),
                new int[]{composite.width, composite.height}, composite.duration(), 0, 0, null, composite, held);
    }

    /** The same resource, held by the engine (a track's or an effect's). */
    public StubResource held() {
        StubResource copy = composite != null ? fromComposite(composite, true) : fromFile(path, type, true);
        copy.fields.putAll(fields);
        copy.applySettings = applySettings;
        copy.interpolator = interpolator;
        return copy;
    }

    /** A template folder with its config, a readable media file, a composite still in its edit. */
    public boolean isValid() {
        if (composite != null) {
            return composite.edit.composite(composite.id) == composite;
        }
        if (type == SXResourceType.Template.value || config != null) {
            return config != null;
        }
        return fileType != SXFileType.UnknownFile.ordinal() || (path != null && new File(path).isFile());
    }

    public boolean isImage() {
        return fileType == SXFileType.ImageFile.ordinal();
    }

    /** Frees it, held or not. */
    public void delete() {
        Handles.remove(handle);
    }
}
