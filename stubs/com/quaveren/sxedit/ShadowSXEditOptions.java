/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXEditOptions, a StubEditOptions record per
 * handle. nCreateEditOptions (with a licence) is never called and has no stand-in.
 */
package com.quaveren.sxedit;

import com.quaveren.stub.Handles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(SXEditOptions.class)
public class ShadowSXEditOptions {

    @Implementation
    protected static long nCreateEditOptionsNoLic(int width, int height, int fps, int scale, String fontFile,
                                                  boolean enableSourceManager, long cacheSize) {
        return new StubEditOptions(width, height, fps, scale, fontFile, enableSourceManager, cacheSize).handle;
    }

    @Implementation
    protected static void nDeleteEditOptions(long options) {
        if (StubEditOptions.of(options) != null) {
            Handles.remove(options);
        }
    }
}
