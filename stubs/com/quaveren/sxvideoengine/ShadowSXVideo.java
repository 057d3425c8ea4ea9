/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXVideo. It keeps plain state per handle
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for. nativeIsLicenseValid has no shadow: it answers false, always.
 */
package com.quaveren.sxvideoengine;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXVideo.class)
public class ShadowSXVideo {

    // ---- templates: load, inspect, fill, commit, edit, keyframes, support checks (T2-T5, T7, T17)

    // ---- render, preview, frame grab, record, extra audio, re-encode, composite (T6, T8-T11, T15, T16)

    // ---- stickers, filters, camera templates, portrait matting, engine context (T12-T14, T20, T21)
}
