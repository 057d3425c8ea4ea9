/*
 * Reverses the video of an MP4 file, and its audio if there is any, optionally limited to a
 * start/end window given in seconds. reverseVideo first scans the video track and counts its sync
 * samples. When all frames but at most one are sync frames, it remuxes the samples in reverse
 * without decoding. Otherwise IFrameCompositor re-encodes the window into a temporary AVC file
 * with a keyframe interval of zero; that file is remuxed in reverse, with audio taken from the
 * original input, and then deleted. IFrameCompositor decodes on its own HandlerThread, draws each
 * frame into the encoder's input surface, and blocks the caller until the encoder finishes or
 * fails.
 */
package com.quaveren.sxedit;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 视频逆转类。
 */
public class SXReverseCompositor {
    /**
     * 把导出的mp4视频反转
     *
     * @param inputFile 需要转换的mp4源文件
     * @param outputFile 转换后的mp4文件
     * @throws IOException IO错误时抛出异常
     */
    public static void reverseVideo(String inputFile, String outputFile) throws IOException {
        // 直接把整个视频进行反转
        reverseVideo(inputFile, outputFile, 0, 0);
    }

    /**
     * 把导出的mp4视频的指定区间反转
     *
     * @param inputFile 需要转换的mp4源文件
     * @param outputFile 转换后的mp4文件
     * @param start 区间的开始时间，单位为秒，0表示从开头开始
     * @param end 区间的结束时间，单位为秒，0表示到结尾为止
     * @throws IOException IO错误时抛出异常
     */
    public static void reverseVideo(String inputFile, String outputFile, float start, float end) throws IOException {
        // 利用MediaExtractor类来反转
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputFile);
        // Selects the first track whose MIME type starts with video/, and only that track is
        // scanned.
        int videoTrackIndex = getTrackIndex(extractor, false);
        extractor.selectTrack(videoTrackIndex);
        // 总的帧数
        int totalFrames = 0;
        // I帧的数量
        int keyFrames = 0;
        List<Long> videoFrameTimeStamps = new ArrayList<>();
        while(true) {
            // 统计I帧数量并记录所有帧的时间戳
            int flags = extractor.getSampleFlags();
            // The flags are read before the end-of-stream test, so the flags > 0 guard keeps a
            // negative value on the last pass from counting as a sync frame.
            if (flags > 0 && (flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                keyFrames++;
            }

            long timeUs = extractor.getSampleTime();
            if (timeUs < 0) {
                break;
            }
            videoFrameTimeStamps.add(timeUs);
            totalFrames++;

            extractor.advance();
        }
        extractor.release();
        // Converts seconds to microseconds, so a start of 1.5 gives 1500000. A value of zero stays
        // zero and means that side has no bound.
        long startTimeUs = (long) (start * 1000000);
        long endTimeUs = (long) (end * 1000000);
        // Takes the no-decode path when every frame, or every frame but one, is a sync frame,
        // because such frames can be written out of order. For example, 30 frames with 29 sync
        // frames take this path, while 30 frames with 10 sync frames are re-encoded first.
        if (totalFrames == keyFrames || totalFrames == keyFrames + 1) {
            // 如果总帧数和关键帧数相等，则直接可以正向取出来反向拼接，可以优化处理速度
            videoFrameTimeStamps.removeIf(t -> (startTimeUs > 0 && t < startTimeUs) || (endTimeUs > 0 && t > endTimeUs));
            reverseVideoNoDecode(inputFile, inputFile, outputFile, videoFrameTimeStamps, startTimeUs, endTimeUs);
        } else {
            // 总帧数和关键帧数不一致，需要先把所有帧重新编码为I帧生成一个临时视频，再处理
            String temp = outputFile.substring(0, outputFile.lastIndexOf('.')) + "-temp.mp4";
            // Only the window is re-encoded, so the temporary file already holds just those
            // frames.
            convertAllKeyFrame(inputFile, temp, startTimeUs, endTimeUs);
            // 临时视频的时间戳在反转时重新获取
            reverseVideoNoDecode(temp, inputFile, outputFile, null, startTimeUs, endTimeUs);

            // An IOException from the reverse pass skips this deletion.
            File tempFile = new File(temp);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    // 不需要编解码，直接取出音频和视频帧重新封装
    private static void reverseVideoNoDecode(String inputVideo, String inputAudio, String outputFile, List<Long> videoFrameTimeStamps, long start, long end) throws IOException {
        // Null means the list was not trimmed. The whole video track of inputVideo is then listed
        // with no bounds, since the re-encoded file already covers the window.
        if (videoFrameTimeStamps == null) {
            // 如果提供的视频时间戳为空，则获取时间戳
            MediaExtractor getTimeStampExtractor = new MediaExtractor();
            getTimeStampExtractor.setDataSource(inputVideo);
            int videoTrackIndex = getTrackIndex(getTimeStampExtractor, false);
            getTimeStampExtractor.selectTrack(videoTrackIndex);
            videoFrameTimeStamps = getFrameTimeStampsList(getTimeStampExtractor, -1, -1);
            getTimeStampExtractor.release();
        }
        // 从源视频中取出视频和音频的每一帧，按反向顺序写入
        MediaExtractor videoExtractor = new MediaExtractor();
        videoExtractor.setDataSource(inputVideo);
        int videoTrackIndex = getTrackIndex(videoExtractor, false);
        MediaExtractor audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(inputAudio);
        int audioTrackIndex = getTrackIndex(audioExtractor, true);
        // 如果没有音频直接直接跳过音频
        boolean audioExist = (audioTrackIndex >= 0);
        if (audioExist) {
            audioExtractor.selectTrack(audioTrackIndex);
        }
        // All tracks are added before muxer.start, and samples are written only after it.
        MediaMuxer muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoExtractor.selectTrack(videoTrackIndex);
        MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);
        int outputVideoTrackIndex = muxer.addTrack(videoFormat);
        int outputAudioTrackIndex = -1;
        if (audioExist) {
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrackIndex);
            outputAudioTrackIndex = muxer.addTrack(audioFormat);
        }
        muxer.start();

        // One direct buffer, sized from the video track's KEY_MAX_INPUT_SIZE, is reused for the
        // audio samples as well, so each audio sample must fit in it.
        ByteBuffer sampleBuffer = ByteBuffer.allocateDirect(videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        // The first sample written, which is the latest in time, becomes the base, and each output
        // time is the base minus the sample time. For example, samples at 0, 33333 and 66666 us
        // are written at 0, 33333 and 66666 in reverse order.
        long baseTimeUs = -1;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            // 视频需要各个帧反向顺序写入
            for (int i = videoFrameTimeStamps.size() - 1; i >= 0; i--) {
                long timeUs = videoFrameTimeStamps.get(i);
                // The seek lands on the listed frame itself when that frame is a sync frame. The
                // fast path leaves at most one frame that is not, and the re-encoded file uses a
                // keyframe interval of zero. The time is read again afterwards, so the output time
                // follows where the extractor actually landed.
                videoExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                timeUs = videoExtractor.getSampleTime();
                if (baseTimeUs == -1) {
                    baseTimeUs = timeUs;
                }
                bufferInfo.presentationTimeUs = baseTimeUs - timeUs;
                bufferInfo.size = videoExtractor.readSampleData(sampleBuffer, 0);
                bufferInfo.flags = videoExtractor.getSampleFlags();
                // A negative size means no sample could be read, and the loop stops early.
                if (bufferInfo.size < 0) {
                    break;
                }
                muxer.writeSampleData(outputVideoTrackIndex, sampleBuffer, bufferInfo);
            }
            // 音频在区间内同样按反向顺序写入
            if (audioExist) {
                // Audio is bounded by start and end here.
                List<Long> audioFrameTimeStamps = getFrameTimeStampsList(audioExtractor, start, end);
                // Audio gets its own base, so its first reversed sample is also written at zero.
                baseTimeUs = -1;
                for (int i = audioFrameTimeStamps.size() - 1; i >= 0; i--) {
                    long timeUs = audioFrameTimeStamps.get(i);
                    audioExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    timeUs = audioExtractor.getSampleTime();
                    if (baseTimeUs == -1) {
                        baseTimeUs = timeUs;
                    }
                    bufferInfo.presentationTimeUs = baseTimeUs - timeUs;
                    bufferInfo.size = audioExtractor.readSampleData(sampleBuffer, 0);
                    bufferInfo.flags = audioExtractor.getSampleFlags();
                    if (bufferInfo.size < 0) {
                        break;
                    }
                    muxer.writeSampleData(outputAudioTrackIndex, sampleBuffer, bufferInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed write leaves a broken file: the caller is told.
            throw new IOException(e);
        } finally {
            // All three are released whether or not writing succeeded.
            videoExtractor.release();
            audioExtractor.release();
            muxer.release();
        }
    }

    // 获取帧时间戳列表
    static List<Long> getFrameTimeStampsList(MediaExtractor extractor, long start, long end) {
        List<Long> frameTimeStamps = new ArrayList<>();
        // The seek goes to the closest sync sample, which can lie before or after start, so the
        // list may begin slightly off start.
        if (start > 0) {
            extractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        while(true) {
            long timeUs = extractor.getSampleTime();
            // The end is inclusive, so a sample exactly at end is kept. An end of zero or less
            // sets no upper bound.
            if (timeUs < 0 || (end > 0 && timeUs > end)) {
                break;
            }
            frameTimeStamps.add(timeUs);
            extractor.advance();
        }
        return frameTimeStamps;
    }

    // 获取媒体轨道
    public static int getTrackIndex(MediaExtractor extractor, boolean isAudio) {
        // The result is -1 when no track's MIME type has the wanted prefix.
        int trackIndex = -1;
        int trackCount = extractor.getTrackCount();
        for(int i=0;i<trackCount;++i) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if(isAudio) {
                if(mime.startsWith("audio/")) {
                    return i;
                }
            } else {
                if(mime.startsWith("video/")) {
                    return i;
                }
            }
        }
        return trackIndex;
    }

    // 对导出的文件进行全I帧转换
    private static void convertAllKeyFrame(String inputFile, String outputFile, long start, long end) {
        // The call is synchronous, because start blocks until encoding ends or fails. Errors
        // caught inside start are printed, not rethrown.
        IFrameCompositor compositor = new IFrameCompositor(inputFile, outputFile);
        compositor.setStart(start);
        compositor.setEnd(end);
        compositor.start();
    }

    // 全I帧转换compositor
    private static class IFrameCompositor {
        private final static String TAG = "IFrameCompositor";
        private String mOutPutPath;
        private String mInputPath;
        private MediaExtractor mVideoExtractor;
        private MediaExtractor mAudioExtractor;
        private MediaMuxer mMuxer;
        private MediaCodec mVideoEncoder;
        // 解码器使用异步回调
        private HandlerThread mVideoDecoderHandlerThread;
        /**
         * Creates the decoder on the handler thread, so the decoder's callbacks run on that
         * looper.
         */
        private CallbackHandler mVideoDecoderHandler;
        private MediaCodec mVideoDecoder;

        private InputSurface mInputSurface;
        private OutputSurface mOutputSurface;

        /**
         * Assigned in the encoder's onOutputFormatChanged, which is where the muxer gets its
         * track.
         */
        private int mOutputVideoTrack;

        /**
         * Set by the decoder's input callback once end of stream has been queued or the sample
         * time passes mEnd.
         */
        private boolean mVideoExtractorDone;
        /**
         * Guarded by this object's monitor. It is set at encoder end of stream or on an error from
         * either codec, and setting it ends awaitEncode.
         */
        private boolean mVideoEncoderDone;
        /**
         * True once the muxer has started, and the finally block uses it to decide whether to call
         * stop.
         */
        private boolean mMuxing;

        /**
         * Both bounds of the window are in microseconds, and a value of zero or less means that
         * side is open.
         */
        private long mStart;
        private long mEnd;

        public IFrameCompositor(String inputPath, String outPutPath) {
            mInputPath = inputPath;
            mOutPutPath = outPutPath;
        }

        public void start() {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mInputPath);
                // A missing metadata key gives null, and parseInt then throws a
                // NumberFormatException, which the catch below handles.
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
                // 宽高取偶数
                width = (width % 2 == 0 ? width : width + 1);
                height = (height % 2 == 0 ? height : height + 1);
                // Swaps the dimensions for a rotation of 90 or 270, so 1920x1080 at 90 is encoded
                // as 1080x1920.
                if (rotation == 90 || rotation == 270) {
                    int tmp = height;
                    height = width;
                    width = tmp;
                }
                // The muxer is created here, but it gets its track and starts only in the
                // encoder's onOutputFormatChanged.
                mMuxer = new MediaMuxer(mOutPutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // 编码视频
                mVideoExtractor = new MediaExtractor();
                mVideoExtractor.setDataSource(mInputPath);
                int trackIndex = getTrackIndex(mVideoExtractor, false);
                mVideoExtractor.selectTrack(trackIndex);
                MediaFormat inputVideoFormat = mVideoExtractor.getTrackFormat(trackIndex);
                // The input track format must carry KEY_FRAME_RATE, or getInteger throws.
                int frameRate = inputVideoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);

                if (mStart > 0) {
                    // Decoding starts at the sync frame before mStart so that the frames up to
                    // mStart can be decoded. The earlier frames are dropped at render time.
                    mVideoExtractor.seekTo(mStart, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                // 调整关键帧间隔为0，意味着每一帧都是I帧
                MediaFormat outputVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                // Sets one bit per pixel per frame, so 30 fps at 1080x1920 gives 62208000 bps.
                outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, frameRate * width * height);
                outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);
                AtomicReference<Surface> surfaceAtomicReference = new AtomicReference<>();
                // The encoder is created and started first, so that its input surface exists for
                // InputSurface. OutputSurface is then built while that EGL context is current.
                mVideoEncoder = createVideoEncoder(outputVideoFormat, surfaceAtomicReference);
                mInputSurface = new InputSurface(surfaceAtomicReference.get());
                mInputSurface.makeCurrent();
                mOutputSurface = new OutputSurface();
                mVideoDecoder = createVideoDecoder(inputVideoFormat, mOutputSurface.getSurface());
                // 释放EGLContext
                mInputSurface.releaseEGLContext();


                // Blocks here, and all further work happens in codec callbacks on other threads.
                awaitEncode();

            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (mVideoExtractor != null) {
                    mVideoExtractor.release();
                }
                // Each producer is stopped before its consumer: the decoder before the surface it
                // renders to, and the encoder before the muxer it writes to.
                if (mVideoDecoder != null) {
                    mVideoDecoder.stop();
                    mVideoDecoder.release();
                }
                if (mOutputSurface != null) {
                    mOutputSurface.release();
                }
                if (mVideoEncoder != null) {
                    mVideoEncoder.stop();
                    mVideoEncoder.release();
                }
                if (mMuxer != null) {
                    // A muxer that was never started cannot be stopped, only released.
                    if (mMuxing) {
                        mMuxer.stop();
                    }
                    mMuxer.release();
                }
                if (mInputSurface != null) {
                    mInputSurface.release();
                }

                if (mVideoDecoderHandlerThread != null) {
                    // quitSafely lets messages already queued on the decoder thread finish before
                    // that thread ends.
                    mVideoDecoderHandlerThread.quitSafely();
                }
            }
        }

        // 等待编码完成
        private void awaitEncode() {
            // An interrupt is printed and the wait resumes, so only mVideoEncoderDone ends the
            // wait.
            synchronized (this) {
                while(!mVideoEncoderDone) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private MediaCodec createVideoDecoder(MediaFormat inputFormat, Surface surface) {
            // This dedicated thread's looper receives the decoder's callbacks, which keeps them
            // off the caller thread while that thread is blocked.
            mVideoDecoderHandlerThread = new HandlerThread("DecoderThread");
            mVideoDecoderHandlerThread.start();
            mVideoDecoderHandler = new CallbackHandler(mVideoDecoderHandlerThread.getLooper());
            MediaCodec.Callback callback = new MediaCodec.Callback() {

                int feedDecoderCount = 0;
                int feedEncoderCount = 0;
                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(index);
                    int chunkSize = 0;
                    // The loop repeats only while reads fail. A negative read advances without
                    // queuing anything, and the loop breaks once one sample has been queued.
                    while(!mVideoExtractorDone) {
                        chunkSize = mVideoExtractor.readSampleData(inputBuffer, 0);
                        // Checks the time of the sample just read. Once that time is past mEnd,
                        // this buffer carries end of stream instead of the sample. For example,
                        // with an mEnd of 2000000, a sample at 2033333 ends the input and is never
                        // decoded.
                        if (mEnd > 0 && mVideoExtractor.getSampleTime() > mEnd) {
                            mVideoExtractorDone = true;
                            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        }
                        if (chunkSize >= 0) {
                            codec.queueInputBuffer(index, 0, chunkSize, mVideoExtractor.getSampleTime(), mVideoExtractor.getSampleFlags());
                        }

                        // The end of stream goes on a buffer that holds no sample: after a sample
                        // it waits for the next buffer, where the read finds nothing.
                        mVideoExtractorDone = !mVideoExtractor.advance() && chunkSize < 0;
                        if (mVideoExtractorDone) {
                            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                        if (chunkSize >= 0) {
                            break;
                        }
                    }
                }

                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {

                    // Codec config buffers hold no frame, so they are returned without rendering.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(index, false);
                        return;
                    }
                    // 丢弃开始时间之前的帧
                    boolean doRender = (info.size != 0 && info.presentationTimeUs >= mStart);
                    codec.releaseOutputBuffer(index, doRender);
                    if (doRender) {
                        // The EGL context is made current for each frame and released afterwards,
                        // matching the release that start makes after setup.
                        mInputSurface.makeCurrent();
                        // Waits until the decoded frame arrives on the output surface, then draws
                        // it into the encoder's input surface.
                        mOutputSurface.awaitNewImage();
                        mOutputSurface.drawImage();
                        // Converts microseconds to the nanoseconds EGL expects, so 33333 us
                        // becomes 33333000 ns and the encoded frames keep their source times.
                        mInputSurface.setPresentationTime(info.presentationTimeUs * 1000);
                        mInputSurface.swapBuffers();

                        // 渲染完成释放EGLContext
                        mInputSurface.releaseEGLContext();
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // The decoder's end of stream is passed on through the encoder's input
                        // surface, which later yields the encoder's own end-of-stream buffer.
                        mVideoEncoder.signalEndOfInputStream();
                    }
                }

                @Override
                public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                    e.printStackTrace();
                    synchronized (IFrameCompositor.this) {
                        mVideoEncoderDone = true;
                        IFrameCompositor.this.notifyAll();
                    }
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {

                }
            };

            // create blocks until the codec exists on the handler thread, so getCodec right after
            // it returns that codec.
            mVideoDecoderHandler.create(false, inputFormat.getString(MediaFormat.KEY_MIME), callback);
            MediaCodec decoder = mVideoDecoderHandler.getCodec();
            // The decoder outputs to the given surface, so decoded buffers are rendered rather
            // than read.
            decoder.configure(inputFormat, surface, null, 0);
            decoder.start();
            return decoder;
        }

        private MediaCodec createVideoEncoder(MediaFormat outputFormat, AtomicReference<Surface> inputSurfaceReference) throws IOException {

            MediaCodec mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mediaCodec.setCallback(new MediaCodec.Callback() {
                int encodeCount = 0;
                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {

                }

                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(index, false);
                        return;
                    }
                    // Buffers of size zero, such as a bare end-of-stream buffer, are not written.
                    if (info.size != 0) {
                        mMuxer.writeSampleData(mOutputVideoTrack, outputBuffer, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        synchronized (IFrameCompositor.this) {
                            mVideoEncoderDone = true;
                            IFrameCompositor.this.notifyAll();
                        }
                    }
                }

                @Override
                public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                    e.printStackTrace();
                    synchronized (IFrameCompositor.this) {
                        mVideoEncoderDone = true;
                        IFrameCompositor.this.notifyAll();
                    }
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
                    // Adds the codec's actual output format as the single muxer track, then starts
                    // the muxer.
                    MediaFormat newFormat = codec.getOutputFormat();
                    mOutputVideoTrack = mMuxer.addTrack(newFormat);
                    mMuxer.start();
                    mMuxing = true;
                }
            });
            // createInputSurface is called after configure and before start.
            mediaCodec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            inputSurfaceReference.set(mediaCodec.createInputSurface());
            mediaCodec.start();

            return mediaCodec;
        }

        /**
         * The value is in microseconds, and zero or less means from the beginning.
         */
        public void setStart(long start) {
            mStart = start;
        }

        /**
         * The value is in microseconds, and zero or less means to the end, since only mEnd > 0 is
         * tested.
         */
        public void setEnd(long end) {
            mEnd = end;
        }
    }

    // MediaCodec异步回调处理handler
    static class CallbackHandler extends Handler {
        private boolean mEncoder;
        private String mMime;
        private MediaCodec mCodec;
        private MediaCodec.Callback mCallback;
        private boolean mSetDone;

        CallbackHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the looper thread. An IOException leaves mCodec as it was, which getCodec then
         * returns.
         */
        public void handleMessage(Message msg) {
            try {
                mCodec = mEncoder
                        ? MediaCodec.createEncoderByType(mMime)
                        : MediaCodec.createDecoderByType(mMime);
                mCodec.setCallback(mCallback);
            } catch (IOException e) {
            }
            // mSetDone is signaled whether or not creation succeeded.
            synchronized (this) {
                mSetDone = true;
                notifyAll();
            }
        }

        /**
         * Blocks the caller until handleMessage has run, and interrupts are ignored. The looper's
         * thread must be a different thread from the caller's.
         */
        void create(boolean encoder, String mime, MediaCodec.Callback cb) {
            mEncoder = encoder;
            mMime = mime;
            mCallback = cb;
            mSetDone = false;

            // The message carries nothing, because handleMessage reads the fields set above.
            sendEmptyMessage(0);

            synchronized (this) {
                while (!mSetDone) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        MediaCodec getCodec() {
            return mCodec;
        }
    }
}
