/*
 * Wraps a native media resource held as a long handle, made from a source path and resource type,
 * from a composite, or taken over from an existing handle. Most getters check that the handle is
 * non-zero before calling the matching native method, and otherwise return null, zero, false or
 * UnknownFile. The setters and the field methods hand the handle straight to native code. A
 * private ownership flag decides whether destroy frees the handle, and once destroy has run the
 * handle stays zero, so the checking getters fall back to their defaults. Key/value fields are
 * stored on the native side through the SXBase methods.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.Size;

import java.util.HashMap;
import java.util.Map;

public class SXResource implements SXBase {

    /**
     * Opaque native pointer. Zero means no resource, either never set or already freed by destroy.
     */
    private long mNativeResource;
    public SXResource(SXResourceType type, String sourcePath) {
        // The enum's value field is sent as a plain int code to the native constructor.
        this.mNativeResource = nCreate(sourcePath, type.value);
        this.mIsCreateByUser = true;
    }

    public SXResource(SXComposite composite) {
        // The native side needs both the composite's edit manager handle and its id to build the
        // resource.
        this.mNativeResource = nCreateWithComposite(composite.getNativeEditManager(), composite.getCompositeId());
        this.mIsCreateByUser = true;
    }

    /**
     * Wraps an existing native handle owned elsewhere (a track's or an effect's). mIsCreateByUser
     * stays false, so destroy leaves that handle to its owner.
     */
    public SXResource(long nativeSource) {
        mNativeResource = nativeSource;
    }

    /**
     * Frees a resource made by the user constructors and zeroes the handle, so a second call does
     * nothing and later getters return their defaults.
     */
    public void destroy() {
        if (mNativeResource != 0 && mIsCreateByUser) {
            nDelete(mNativeResource);
            mNativeResource = 0;
        }
    }

    public boolean isValid() {
        // A zero handle gives false without any native call. Otherwise validity is whatever the
        // native side reports.
        boolean ret = false;
        if (this.mNativeResource != 0) {
            ret = nIsValid(this.mNativeResource);
        }
        return ret;
    }

    public String getResourcePath() {
        String ret = null;
        if (this.mNativeResource != 0) {
            ret = nResourcePath(this.mNativeResource);
        }
        return ret;
    }

    public String getPackageId() {
        String ret = null;
        if (this.mNativeResource != 0) {
            ret = nPackageId(this.mNativeResource);
        }
        return ret;
    }

    public String getDescription() {
        String ret = null;
        if (this.mNativeResource != 0) {
            ret = nDescription(this.mNativeResource);
        }
        return ret;
    }

    public SXResourceType getType() {
        SXResourceType ret = null;
        if (this.mNativeResource != 0) {
            // The native int is used as an index into values(), so a code of 2 maps to the third
            // declared constant. A code outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            ret = SXResourceType.values()[nResourceType(this.mNativeResource)];
        }
        return ret;
    }

    public Size getSize() {
        Size ret = null;
        if (this.mNativeResource != 0) {
            // The native array holds width at index 0 and height at index 1. A null array leaves
            // the result null.
            int[] size = nSize(this.mNativeResource);
            if (size != null) {
                ret = new Size(size[0], size[1]);
            }
        }
        return ret;
    }

    public double getDuration() {
        double ret = 0;
        if (this.mNativeResource != 0) {
            ret = nDuration(this.mNativeResource);
        }
        return ret;
    }

    public SXFileType getFileType() {
        // UnknownFile is the default when there is no handle. A native code is mapped by index in
        // the same way as getType.
        SXFileType ret = SXFileType.UnknownFile;
        if (this.mNativeResource != 0) {
            ret = SXFileType.values()[nFileType(this.mNativeResource)];
        }
        return ret;
    }

    public double getSampleRate() {
        double ret = 0;
        if (this.mNativeResource != 0) {
            ret = nSampleRate(this.mNativeResource);
        }
        return ret;
    }

    public int getChannels() {
        int ret = 0;
        if (this.mNativeResource != 0) {
            ret = nChannels(this.mNativeResource);
        }
        return ret;
    }

    public long getTextureId() {
        long ret = 0;
        if (this.mNativeResource != 0) {
            ret = nTextureId(this.mNativeResource);
        }
        return ret;
    }

    public String getCompositeId() {
        String ret = null;
        if (this.mNativeResource != 0) {
            ret = nCompositeId(this.mNativeResource);
        }
        return ret;
    }

    public void setApplyResourceSettings(boolean flag) {
        // Unlike the getters above, this forwards the handle without a zero check.
        nSetApplyResourceSettings(this.mNativeResource, flag);
    }

    public boolean isApplyResourceSettings() {
        return nIsApplyResourceSettings(this.mNativeResource);
    }

    public void setInterpolatorEnable(boolean enable) {
        nSetInterpolatorEnable(mNativeResource, enable);
    }

    public boolean isInterpolatorEnabled() {
        return nIsInterpolatorEnable(mNativeResource);
    }


    @Override
    protected void finalize () {
    }

    /**
     * Set to true by the user-facing constructors only; a wrapped handle is not this object's to
     * free.
     */
    private boolean mIsCreateByUser;

    /**
     * Returns the raw handle, which reads 0 after destroy has freed it.
     */
    public long getNativeResource() {
        return mNativeResource;
    }


    static native long nCreate(String sourcePath, int type);
    static native long nCreateWithComposite(long nEditManager, String compositeId);
    static native void nDelete(long nativeResource);

    static native boolean nIsValid(long nativeResource);

    static native String nResourcePath(long nativeResource);

    static native String nPackageId(long nativeResource);

    static native String nDescription(long nativeResource);

    static native int nResourceType(long nativeResource);

    static native int[] nSize(long nativeResource);

    static native double nDuration(long nativeResource);

    static native int nFileType(long nativeResource);

    static native double nSampleRate(long nativeResource);

    static native int nChannels(long nativeResource);

    static native long nTextureId(long nativeResource);

    static native String nCompositeId(long nativeResource);

    static native void nSetApplyResourceSettings(long nativeResource, boolean enable);

    static native boolean nIsApplyResourceSettings(long nativeResource);

    private native static void nSetInterpolatorEnable(long nativeResource, boolean enable);

    private native static boolean nIsInterpolatorEnable(long nativeResource);

    @Override
    public void setField(String key, String value) {
        // Fields are stored natively per resource. This method does no null or zero-handle check
        // of its own.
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
        // With no handle this returns null rather than an empty map. Otherwise a new map is filled
        // in place by native code and returned.
        if (mNativeResource != 0) {
            HashMap<String, String> fields = new HashMap<>();
            nGetFields(this.mNativeResource, fields);
            return fields;
        }
        return null;
    }

    private native static void nSetField(long nativeResource, String key, String value);

    private native static String nGetField(long nativeResource, String key);

    private native static void nRemoveField(long nativeResource, String key);

    private native static void nClearFields(long nativeResource);

    /**
     * Takes a HashMap rather than a Map, and native code puts each key/value pair into it.
     */
    private native static void nGetFields(long nativeResource, HashMap<String, String> fields);
}
