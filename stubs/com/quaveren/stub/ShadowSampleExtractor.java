/*
 * Stand-in for the device's media extractor reading samples (MediaExtractor): Robolectric's reads a track's bytes
 * in buffer-sized chunks and has no sample times, sample flags or seeking. Here a file with a sample table holds
 * what a device reads from it: per path, its tracks, each a format and samples (data, time in microseconds, flags).
 * The test feeds an input file (addTrack, addSample: the host's part); the muxer stand-in (ShadowSampleMuxer) files
 * what it wrote when it stops. As the device's MP4 extractor does, a track's format carries KEY_MAX_INPUT_SIZE from
 * its largest sample. One track is read at a time (the project selects one per extractor). A file without a sample
 * table is Robolectric's ShadowMediaExtractor's (formats fed with its addTrack), with no sample time (-1).
 */
package com.quaveren.stub;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@DoNotInstrument
@Implements(MediaExtractor.class)
public class ShadowSampleExtractor extends ShadowMediaExtractor {
    /** A track of a file: its format and its samples in decoding order. */
    static final class Track {
        final MediaFormat format;
        final List<byte[]> data = new ArrayList<>();
        final List<Long> timesUs = new ArrayList<>();
        final List<Integer> flags = new ArrayList<>();

        Track(MediaFormat format) {
            this.format = format;
        }
    }

    private static final Map<String, List<Track>> sFiles = new ConcurrentHashMap<>();

    private List<Track> mTracks;
    private Track mTrack;
    private int mSample;

    /** Adds a track to the file at path and returns its index. */
    public static synchronized int addTrack(String path, MediaFormat format) {
        List<Track> tracks = sFiles.computeIfAbsent(path, p -> new ArrayList<>());
        tracks.add(new Track(format));
        return tracks.size() - 1;
    }

    /** Appends a sample to a track; flags as MediaExtractor.SAMPLE_FLAG_*. */
    public static synchronized void addSample(String path, int track, byte[] data, long timeUs, int flags) {
        Track t = sFiles.get(path).get(track);
        t.data.add(data);
        t.timesUs.add(timeUs);
        t.flags.add(flags);
    }

    static void putFile(String path, List<Track> tracks) {
        sFiles.put(path, tracks);
    }

    static void removeFile(String path) {
        sFiles.remove(path);
    }

    @Resetter
    public static void reset() {
        sFiles.clear();
        ShadowMediaExtractor.reset();
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        mTracks = sFiles.get(path);
        if (mTracks == null) {
            super.setDataSource(path);
        }
    }

    @Implementation
    @Override
    protected int getTrackCount() {
        return mTracks == null ? super.getTrackCount() : mTracks.size();
    }

    @Implementation
    @Override
    protected MediaFormat getTrackFormat(int index) {
        if (mTracks == null) {
            return super.getTrackFormat(index);
        }
        Track track = mTracks.get(index);
        MediaFormat format = new MediaFormat(track.format);
        int max = 0;
        for (byte[] sample : track.data) {
            max = Math.max(max, sample.length);
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, max);
        return format;
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        if (mTracks == null) {
            super.selectTrack(index);
            return;
        }
        if (index < 0 || index >= mTracks.size()) {
            throw new IllegalArgumentException("track index out of range: " + index);
        }
        if (mTrack != null) {
            // A device's MediaExtractor lets several tracks be selected and interleaves their
            // samples; here selecting a second track throws instead.
            throw new IllegalStateException("the stand-in reads one track at a time");
        }
        mTrack = mTracks.get(index);
        mSample = 0;
    }

    @Implementation
    @Override
    protected int getSampleTrackIndex() {
        if (mTracks == null) {
            return super.getSampleTrackIndex();
        }
        return atEnd() ? -1 : mTracks.indexOf(mTrack);
    }

    @Implementation
    protected long getSampleTime() {
        return atEnd() ? -1 : mTrack.timesUs.get(mSample);
    }

    @Implementation
    protected int getSampleFlags() {
        return atEnd() ? -1 : mTrack.flags.get(mSample);
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (mTracks == null) {
            return super.readSampleData(buffer, offset);
        }
        if (atEnd()) {
            return -1;
        }
        byte[] data = mTrack.data.get(mSample);
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.limit(offset + data.length);
        buffer.position(offset);
        return data.length;
    }

    /** Moves past the current sample; false only when there was none left. */
    @Implementation
    @Override
    protected boolean advance() {
        if (mTracks == null) {
            return super.advance();
        }
        if (atEnd()) {
            return false;
        }
        mSample++;
        return true;
    }

    /** Goes to a sync sample: the last at or before timeUs, the first at or after it, or the closest. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        if (mTrack == null) {
            return;
        }
        int found = -1;
        for (int i = 0; i < mTrack.timesUs.size(); i++) {
            if ((mTrack.flags.get(i) & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
                continue;
            }
            long t = mTrack.timesUs.get(i);
            boolean better;
            if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
                better = t <= timeUs || found < 0;
            } else if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                better = t >= timeUs && found < 0;
            } else {
                better = found < 0 || Math.abs(t - timeUs) < Math.abs(mTrack.timesUs.get(found) - timeUs);
            }
            if (better) {
                found = i;
            }
        }
        mSample = found < 0 ? mTrack.timesUs.size() : found;
    }

    private boolean atEnd() {
        return mTrack == null || mSample >= mTrack.timesUs.size();
    }
}
