/*
 * Stand-in for the absent native engine (libSXVideoSDK): the natives of SXResource, on StubResource records (facts
 * read from the file, the template folder or the composite). nDelete frees the record, even one a track holds.
 * nTextureId has no stand-in: there is no texture, 0.
 */
package com.quaveren.sxedit;

import com.quaveren.sxvideoengine.StubConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;

@DoNotInstrument
@Implements(SXResource.class)
public class ShadowSXResource {

    private static StubResource r(long handle) {
        return StubResource.of(handle);
    }

    @Implementation
    protected static long nCreate(String sourcePath, int type) {
        return StubResource.fromFile(sourcePath, type, false).handle;
    }

    /** 0 when the edit has no such composite. */
    @Implementation
    protected static long nCreateWithComposite(long nEditManager, String compositeId) {
        StubEdit edit = StubEdit.of(nEditManager);
        StubComposite composite = edit == null ? null : edit.composite(compositeId);
        return composite == null ? 0 : StubResource.fromComposite(composite, false).handle;
    }

    @Implementation
    protected static void nDelete(long nativeResource) {
        StubResource resource = r(nativeResource);
        if (resource != null) {
            resource.delete();
        }
    }

    @Implementation
    protected static boolean nIsValid(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource != null && resource.isValid();
    }

    @Implementation
    protected static String nResourcePath(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource == null ? null : resource.path;
    }

    /** A template's uuid, else null. */
    @Implementation
    protected static String nPackageId(long nativeResource) {
        StubResource resource = r(nativeResource);
        StubConfig config = resource == null ? null : resource.config;
        return config == null ? null : config.uuid;
    }

    /** A template's description, else null. */
    @Implementation
    protected static String nDescription(long nativeResource) {
        StubResource resource = r(nativeResource);
        StubConfig config = resource == null ? null : resource.config;
        return config == null ? null : config.description;
    }

    @Implementation
    protected static int nResourceType(long nativeResource) {
        return r(nativeResource).type;
    }

    @Implementation
    protected static int[] nSize(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource == null || resource.size == null ? null : resource.size.clone();
    }

    @Implementation
    protected static double nDuration(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource == null ? 0 : resource.duration;
    }

    @Implementation
    protected static int nFileType(long nativeResource) {
        return r(nativeResource).fileType;
    }

    @Implementation
    protected static double nSampleRate(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource == null ? 0 : resource.sampleRate;
    }

    @Implementation
    protected static int nChannels(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource == null ? 0 : resource.channels;
    }

    @Implementation
    protected static String nCompositeId(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource == null || resource.composite == null ? null : resource.composite.id;
    }

    @Implementation
    protected static void nSetApplyResourceSettings(long nativeResource, boolean enable) {
        StubResource resource = r(nativeResource);
        if (resource != null) {
            resource.applySettings = enable;
        }
    }

    @Implementation
    protected static boolean nIsApplyResourceSettings(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource != null && resource.applySettings;
    }

    @Implementation
    protected static void nSetInterpolatorEnable(long nativeResource, boolean enable) {
        StubResource resource = r(nativeResource);
        if (resource != null) {
            resource.interpolator = enable;
        }
    }

    @Implementation
    protected static boolean nIsInterpolatorEnable(long nativeResource) {
        StubResource resource = r(nativeResource);
        return resource != null && resource.interpolator;
    }

    /** A null value removes the key. */
    @Implementation
    protected static void nSetField(long nativeResource, String key, String value) {
        StubResource resource = r(nativeResource);
        if (resource != null && key != null) {
            if (value == null) {
                resource.fields.remove(key);
            } else {
                resource.fields.put(key, value);
            }
        }
    }

    @Implementation
    protected static String nGetField(long nativeResource, String key) {
        StubResource resource = r(nativeResource);
        return resource == null || key == null ? null : resource.fields.get(key);
    }

    @Implementation
    protected static void nRemoveField(long nativeResource, String key) {
        StubResource resource = r(nativeResource);
        if (resource != null && key != null) {
            resource.fields.remove(key);
        }
    }

    @Implementation
    protected static void nClearFields(long nativeResource) {
        StubResource resource = r(nativeResource);
        if (resource != null) {
            resource.fields.clear();
        }
    }

    @Implementation
    protected static void nGetFields(long nativeResource, HashMap<String, String> fields) {
        StubResource resource = r(nativeResource);
        if (resource != null) {
            fields.putAll(resource.fields);
        }
    }
}
