/*
 * Stand-in for the device's MP4 muxer (MediaMuxer natives): Robolectric's writes the raw sample bytes, which nothing
 * reads back as media. Here MediaMuxer's own Java code runs (it opens the file, keeps the states and checks the
 * arguments) and its natives keep each track's format and the samples written (data, time, flags); on stop the
 * file holds them as the extractor stand-in (ShadowSampleExtractor) reads a file, as a finished .mp4 would.
 */
package com.quaveren.stub;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@DoNotInstrument
@Implements(MediaMuxer.class)
public class ShadowSampleMuxer {
    /** What a muxer handle has been given: its file and tracks. */
    private static final class Output {
        String path;
        final List<ShadowSampleExtractor.Track> tracks = new ArrayList<>();
    }

    private static final AtomicLong sNextHandle = new AtomicLong();
    private static final Map<Long, Output> sOutputs = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer mRealMuxer;

    @Resetter
    public static void reset() {
        sOutputs.clear();
    }

    @Implementation
    protected void __constructor__(String path, int format) {
        // The file is rewritten: what it held is gone.
        ShadowSampleExtractor.removeFile(path);
        Shadow.invokeConstructor(MediaMuxer.class, mRealMuxer,
                ClassParameter.from(String.class, path), ClassParameter.from(int.class, format));
        long handle = ReflectionHelpers.getField(mRealMuxer, "mNativeObject");
        sOutputs.get(handle).path = path;
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) {
        // The file descriptor and container format are ignored and no bytes reach the file,
        // whereas a device's muxer writes the MP4 through that descriptor.
        long handle = sNextHandle.incrementAndGet();
        sOutputs.put(handle, new Output());
        return handle;
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        MediaFormat format = ReflectionHelpers.callConstructor(MediaFormat.class, ClassParameter.from(Map.class, map));
        List<ShadowSampleExtractor.Track> tracks = sOutputs.get(handle).tracks;
        tracks.add(new ShadowSampleExtractor.Track(format));
        return tracks.size() - 1;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer byteBuf, int offset, int size,
            long presentationTimeUs, int flags) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = byteBuf.get(offset + i);
        }
        ShadowSampleExtractor.Track track = sOutputs.get(handle).tracks.get(trackIndex);
        synchronized (track) {
            track.data.add(data);
            track.timesUs.add(presentationTimeUs);
            // Of the buffer flags, an .mp4 keeps only the sync-sample mark.
            track.flags.add((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        Output output = sOutputs.get(handle);
        // The samples become readable only through ShadowSampleExtractor, and only from this call
        // on; a device's muxer finishes the MP4 on disk here.
        ShadowSampleExtractor.putFile(output.path, output.tracks);
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        sOutputs.remove(handle);
    }
}
