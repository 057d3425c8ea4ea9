/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXRenderTrack. It keeps plain state per object
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXRenderTrack.class)
public class ShadowSXRenderTrack {

    // ---- transitions and keyframes (E10, E11)
}
