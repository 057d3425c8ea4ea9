/*
 * Stand-in for the absent native engine: the compositor behind SXMediaCompositor. It takes an image (PNG or JPEG) or
 * a readable .mp4; a start hands the job's render context to the compositor (onRenderContextPrepared, where
 * watermarks go) before the first frame, then renders (duration < 0 ? the file's duration - start : duration) x fps
 * frames of the input on the background colour. An image has no duration of its own.
 */
package com.quaveren.sxvideoengine;

import android.view.Surface;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(SXMediaCompositor.class)
public class ShadowSXMediaCompositor {

    /** One compositor: its input and the job a start runs. */
    static final class Compositor {
        final String path;
        final long durationUs;
        final int width, height;
        final float fps;
        volatile EngineJob job;
        volatile boolean cancelled;

        Compositor(String path, long durationUs, int width, int height, float fps) {
            this.path = path;
            this.durationUs = durationUs;
            this.width = width;
            this.height = height;
            this.fps = fps;
        }
    }

    @RealObject
    private SXMediaCompositor mRealCompositor;

    @Implementation
    protected long createNativeCompositor(String file, int width, int height, float frameRate) {
        StubMedia.Mp4 video = StubMedia.mp4(file);
        if (video != null && video.hasVideo) {
            return Handles.put(new Compositor(file, video.durationUs, width, height, frameRate));
        }
        return StubMedia.imageSize(file) == null ? 0 : Handles.put(new Compositor(file, 0, width, height, frameRate));
    }

    @Implementation
    protected void nStart(long compositor, Surface surface, float startTime, float duration, int backgroundColor,
                          float[] matrix, SXVideoRenderUpdater updater, SXMediaAudioEncoder audioEncoder,
                          long ffMxuer) {
        Compositor state = Handles.get(compositor, Compositor.class);
        if (state == null) {
            return;
        }
        float seconds = duration < 0 ? state.durationUs / 1e6f - Math.max(startTime, 0) : duration;
        int frames = Math.round(seconds * state.fps);
        EngineJob job = new EngineJob(updater, ffMxuer, state.fps, frames);
        job.renderContext = SXVideo.createVideoRenderContext(state.path, state.width, state.height,
                (int) state.fps, frames, null);
        state.job = job;
        job.cancelled |= state.cancelled;
        ReflectionHelpers.callInstanceMethod(mRealCompositor, "onRenderContextPrepared",
                ClassParameter.from(long.class, job.renderContext));
        job.run();
        Handles.remove(compositor);
    }

    @Implementation
    protected void nCancel(long compositor) {
        Compositor state = Handles.get(compositor, Compositor.class);
        if (state != null) {
            state.cancelled = true;
            EngineJob job = state.job;
            if (job != null) {
                job.cancelled = true;
            }
        }
    }
}
