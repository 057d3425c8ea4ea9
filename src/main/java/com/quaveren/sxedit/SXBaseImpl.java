package com.quaveren.sxedit;

/**
 * Base of the editor objects that stand for a native object: the edit manager, composites,
 * groups, tracks and effects.
 */
public abstract class SXBaseImpl {

    /**
     * Returns the native handle of this object, or 0 when there is none.
     */
    abstract long getNativeHandle();
}
