/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXEditManager. It keeps plain state per object
 * (com.quaveren.stub.Handles), computes what it answers from what the caller set and from the files themselves, and
 * makes the callbacks the Java side waits for.
 */
package com.quaveren.sxedit;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXEditManager.class)
public class ShadowSXEditManager {

    // ---- the edit, its groups, tracks, composites, hit test, JSON (E1-E5, E15)

    // ---- preview, export, capture, resize, audio mix, render-thread actions (E18-E23)
}
