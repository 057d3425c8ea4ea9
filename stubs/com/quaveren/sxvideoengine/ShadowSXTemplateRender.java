/*
 * Stand-in for the absent native engine: a template render's time range. The range counts frames, as the render's
 * range check does (it compares it with realDuration); the render then covers frames [start, end) of the template.
 */
package com.quaveren.sxvideoengine;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXTemplateRender.class)
public class ShadowSXTemplateRender {

    @Implementation
    protected static void nSetTimeRange(long render, double start, double end) {
        EngineJob job = Handles.get(render, EngineJob.class);
        if (job != null) {
            job.firstFrame = (int) Math.max(start, 0);
            job.frames = (int) Math.max(0, Math.min(end, job.frames) - job.firstFrame);
        }
    }
}
