/*
 * Stand-in for the device's EGL_ANDROID_presentation_time (EGLExt): Robolectric has none. The time given to a
 * window surface is kept for its next eglSwapBuffers (ShadowWindowEGL14).
 */
package com.quaveren.stub;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(EGLExt.class)
public class ShadowPresentationTimeEGLExt {
    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay dpy, EGLSurface surface, long time) {
        ShadowWindowEGL14.setPresentationTime(surface, time);
        // Always true, even where the real extension call fails and returns false.
        return true;
    }
}
