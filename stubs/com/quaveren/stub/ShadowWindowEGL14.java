/*
 * Stand-in for the device's EGL window surfaces (EGL14): Robolectric's gives every surface the same handle and its
 * eglSwapBuffers sends nothing anywhere. Here a window surface gets its own handle and keeps the Surface it was made
 * on, and eglSwapBuffers queues the drawn frame, with the time set by eglPresentationTimeANDROID
 * (ShadowPresentationTimeEGLExt), to that Surface's consumer: an encoder's input surface (ShadowEncoderCodec).
 * Everything else is Robolectric's ShadowEGL14.
 */
package com.quaveren.stub;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@DoNotInstrument
@Implements(EGL14.class)
public class ShadowWindowEGL14 extends ShadowEGL14 {
    private static final AtomicLong sNextHandle = new AtomicLong(1000);
    private static final Map<EGLSurface, Surface> sWindows = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Long> sPresentationTimes = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        sWindows.clear();
        sPresentationTimes.clear();
    }

    static void setPresentationTime(EGLSurface surface, long nsecs) {
        sPresentationTimes.put(surface, nsecs);
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object win,
            int[] attribList, int offset) {
        EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                ClassParameter.from(long.class, sNextHandle.incrementAndGet()));
        // Only a Surface window is accepted: this cast throws for the SurfaceView, SurfaceHolder
        // or SurfaceTexture windows that EGL14 also takes.
        sWindows.put(surface, (Surface) win);
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        Surface window = sWindows.get(surface);
        if (window != null) {
            ShadowEncoderCodec.queueInputFrame(window, sPresentationTimes.getOrDefault(surface, 0L));
        }
        // Always true, even for a destroyed surface, where a real swap fails.
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        sWindows.remove(surface);
        sPresentationTimes.remove(surface);
        return true;
    }
}
