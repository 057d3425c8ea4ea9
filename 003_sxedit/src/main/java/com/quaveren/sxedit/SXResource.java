/*
 * Wraps a native media resource handle held as a long and reads its properties through static
 * native calls. The path-and-type and composite constructors create a new native resource and mark
 * it as owned, while the handle constructor only wraps one obtained elsewhere. Every getter first
 * checks that the handle is positive; otherwise it returns null, zero or UnknownFile without
 * touching native code. destroy() deletes an owned handle and zeroes it, so later calls on that
 * object fall back to those defaults.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.types.SXFileType;
import com.quaveren.sxedit.types.SXResourceType;
import com.quaveren.sxedit.util.Size;

public class SXResource {
    /**
     * Native handle. Every accessor treats zero or a negative value as no resource.
     */
    private long mNativeResource;
    /**
     * True when this object created the handle and so must delete it; destroy() releases only such
     * handles.
     */
    private boolean mIsCreateByUser = true;

    static native long nCreate(String path, int type);
    static native long nCreateWithComposite(long nativeManager, String compositeId);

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

    public SXResource(SXResourceType type, String path) {
        // Native code receives the enum's value field as the type, not its ordinal.
        mNativeResource = nCreate(path, type.value);
        mIsCreateByUser = true;
    }

    public SXResource(SXComposite composite) {
        mNativeResource = nCreateWithComposite(composite.getNativeEditManager(), composite.getCompositeId());
        mIsCreateByUser = true;
    }

    /**
     * Wraps an existing handle without creating one. The handle stays its owner's, so destroy() on
     * this wrapper does not delete it.
     */
    public SXResource(long nativeResource) {
        mNativeResource = nativeResource;
        mIsCreateByUser = false;
    }

    public void destroy() {
        // Non-owned wrappers keep their handle, so their getters still work after destroy(). For
        // owned ones the handle is zeroed, which also makes a second destroy() do nothing.
        if(mNativeResource > 0 && mIsCreateByUser) {
            nDelete(mNativeResource);
            mNativeResource = 0;
        }
    }

    public boolean isValid() {
        if(mNativeResource > 0) {
            return nIsValid(mNativeResource);
        }
        return false;
    }

    public String getResourcePath() {
        if(mNativeResource > 0) {
            return nResourcePath(mNativeResource);
        }
        return null;
    }

    public String getPackageId() {
        if(mNativeResource > 0) {
            return nPackageId(mNativeResource);
        }
        return null;
    }

    public String getDescription() {
        if(mNativeResource > 0) {
            return nDescription(mNativeResource);
        }
        return null;
    }

    public SXResourceType getType() {
        if(mNativeResource > 0) {
            // The native number is used directly as an index into the enum constants, so their
            // declaration order must match the native numbering.
            return SXResourceType.values()[nResourceType(mNativeResource)];
        }
        return null;
    }

    public Size getSize() {
        if(mNativeResource > 0) {
            int[] arr = nSize(mNativeResource);
            // Native code returns the width at index 0 and the height at index 1. A null array
            // yields null, as an empty handle does.
            if(arr != null) {
                return new Size(arr[0], arr[1]);
            }
        }
        return null;
    }

    public double getDuration() {
        if(mNativeResource > 0) {
            return nDuration(mNativeResource);
        }
        return 0;
    }

    public SXFileType getFileType() {
        if(mNativeResource > 0) {
            // Uses the same ordinal indexing as getType(), with UnknownFile as the default when
            // there is no handle.
            return SXFileType.values()[nFileType(mNativeResource)];
        }
        return SXFileType.UnknownFile;
    }

    public double getSampleRate() {
        if(mNativeResource > 0) {
            return nSampleRate(mNativeResource);
        }
        return 0;
    }

    public int getChannels() {
        if(mNativeResource > 0) {
            return nChannels(mNativeResource);
        }
        return 0;
    }

    public long getTextureId() {
        if(mNativeResource > 0) {
            return nTextureId(mNativeResource);
        }
        return 0;
    }

    public String getCompositeId() {
        if(mNativeResource > 0) {
            return nCompositeId(mNativeResource);
        }
        return null;
    }

    @Override
    protected void finalize() {
    }

    public long getNativeResource() {
        return mNativeResource;
    }
}
