/*
 * Wraps a handle to a native resource, which is created from a source string and a type code,
 * created from a composite's edit manager and id, or adopted from an existing handle. Most getters
 * check the handle for zero and otherwise forward to a static native call, so a released object
 * yields null, zero or UnknownFile instead of reaching native code. The field methods read and
 * write key/value pairs on the same handle. The mIsCreateByUser flag decides whether destroy frees
 * the handle, so only an instance that created the handle releases it.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.Size;

import java.util.HashMap;
import java.util.Map;

public class SXResource implements SXBase {
    /**
     * Zero marks that there is no native object, either from the wrapping constructor or after
     * destroy.
     */
    private long mNativeResource;

    /**
     * True when this object owns the native handle and must free it in destroy. The wrapping
     * constructor clears it.
     */
    private boolean mIsCreateByUser = true;

    /**
     * Passes the enum's value field to native code as the type code, and this instance owns the
     * resulting handle.
     */
    public SXResource(SXResourceType resourceType, String source) {
        this.mNativeResource = nCreate(source, resourceType.value);
        this.mIsCreateByUser = true;
    }

    /**
     * The composite is identified by its edit manager handle and its composite id, and this
     * instance owns the resulting handle.
     */
    public SXResource(SXComposite composite) {
        this.mNativeResource = nCreateWithComposite(composite.getNativeEditManager(), composite.getCompositeId());
        this.mIsCreateByUser = true;
    }

    /**
     * Wraps an existing native handle without creating anything. The handle stays its owner's, so
     * destroy leaves it alone. A zero handle gives an object whose checked getters return defaults.
     */
    public SXResource(long nativeResource) {
        this.mNativeResource = nativeResource;
        this.mIsCreateByUser = false;
    }

    public void destroy() {
        // Deletes only when mIsCreateByUser is set, as the constructors that create the resource
        // leave it. Clearing the handle makes a second call a no-op. Zero-checked getters then
        // return their defaults.
        if (mNativeResource != 0 && mIsCreateByUser) {
            nDelete(mNativeResource);
            mNativeResource = 0;
        }
    }

    public boolean isValid() {
        if (mNativeResource != 0) {
            return nIsValid(mNativeResource);
        }
        return false;
    }

    public String getResourcePath() {
        if (mNativeResource != 0) {
            return nResourcePath(mNativeResource);
        }
        return null;
    }

    public String getPackageId() {
        if (mNativeResource != 0) {
            return nPackageId(mNativeResource);
        }
        return null;
    }

    public String getDescription() {
        if (mNativeResource != 0) {
            return nDescription(mNativeResource);
        }
        return null;
    }

    /**
     * The native code is used as an index into SXResourceType.values(), so it has to equal the
     * constant's position in declaration order.
     */
    public SXResourceType getType() {
        if (mNativeResource != 0) {
            int type = nResourceType(mNativeResource);
            return SXResourceType.values()[type];
        }
        return null;
    }

    public Size getSize() {
        if (mNativeResource != 0) {
            // Native code returns {width, height}. A null array gives null here as well.
            int[] size = nSize(mNativeResource);
            if (size != null) {
                return new Size(size[0], size[1]);
            }
        }
        return null;
    }

    public double getDuration() {
        if (mNativeResource != 0) {
            return nDuration(mNativeResource);
        }
        return 0;
    }

    public SXFileType getFileType() {
        if (mNativeResource != 0) {
            // Like getType, this maps the native code to an enum constant by its position in
            // declaration order.
            int type = nFileType(mNativeResource);
            return SXFileType.values()[type];
        }
        // This getter falls back to UnknownFile, where the other enum getter returns null.
        return SXFileType.UnknownFile;
    }

    public double getSampleRate() {
        if (mNativeResource != 0) {
            return nSampleRate(mNativeResource);
        }
        return 0;
    }

    public int getChannels() {
        if (mNativeResource != 0) {
            return nChannels(mNativeResource);
        }
        return 0;
    }

    public long getTextureId() {
        if (mNativeResource != 0) {
            return nTextureId(mNativeResource);
        }
        return 0;
    }

    public String getCompositeId() {
        if (mNativeResource != 0) {
            return nCompositeId(mNativeResource);
        }
        return null;
    }

    public void setApplyResourceSettings(boolean apply) {
        nSetApplyResourceSettings(mNativeResource, apply);
    }

    public boolean isApplyResourceSettings() {
        return nIsApplyResourceSettings(mNativeResource);
    }

    /**
     * Frees nothing, so an owned native handle is released only by destroy.
     */
    @Override
    protected void finalize() {
    }


    /**
     * This is the raw handle for other native calls. It is zero after an owned resource is
     * destroyed.
     */
    public long getNativeResource() {
        return mNativeResource;
    }

    native static long nCreate(String source, int type);
    native static long nCreateWithComposite(long nativeEditManager, String compositeId);
    native static void nDelete(long nativeResource);
    native static boolean nIsValid(long nativeResource);
    native static String nResourcePath(long nativeResource);
    native static String nPackageId(long nativeResource);
    native static String nDescription(long nativeResource);
    native static int nResourceType(long nativeResource);
    native static int[] nSize(long nativeResource);
    native static double nDuration(long nativeResource);
    native static int nFileType(long nativeResource);
    native static double nSampleRate(long nativeResource);
    native static int nChannels(long nativeResource);
    native static long nTextureId(long nativeResource);
    native static String nCompositeId(long nativeResource);

    native static void nSetApplyResourceSettings(long nativeResource, boolean apply);
    native static boolean nIsApplyResourceSettings(long nativeResource);


    @Override
    public void setField(String key, String value) {
        // The handle goes to native code as it is, without the zero check that getFields makes.
        nSetField(this.mNativeResource, key, value);
    }

    @Override
    public String getField(String key) {
        return nGetField(this.mNativeResource, key);
    }

    @Override
    public void removeField(String key) {
        nRemoveField(this.mNativeResource, key);
    }

    @Override
    public void clearField() {
        nClearFields(this.mNativeResource);
    }

    @Override
    public Map<String, String> getFields() {
        // A zero handle gives null rather than an empty map. Otherwise native code fills the new
        // map in place.
        if (this.mNativeResource != 0) {
            HashMap<String, String> fields = new HashMap<>();
            nGetFields(this.mNativeResource, fields);
            return fields;
        }
        return null;
    }


    native private static void nSetField(long nativeSource, String key, String value);

    native private static String nGetField(long nativeSource, String key);

    native private static void nRemoveField(long nativeSource, String key);

    native private static void nClearFields(long nativeSource);

    native private static void nGetFields(long nativeSource, HashMap<String, String> fields);
}
