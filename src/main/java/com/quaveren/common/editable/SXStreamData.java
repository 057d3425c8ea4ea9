package com.quaveren.common.editable;

/**
 * The value of a template stream, as the engine reads it.
 *
 * @param <T> the value's type (Float, a float array, a String, ...)
 */
public class SXStreamData<T> {
    private final String mStreamKeyPath;
    private final T mValue;
    private final boolean mHasKeyframes;

    public SXStreamData(String streamKeyPath, T value, boolean hasKeyframes) {
        mStreamKeyPath = streamKeyPath;
        mValue = value;
        mHasKeyframes = hasKeyframes;
    }

    public String getStreamKeyPath() {
        return mStreamKeyPath;
    }

    public T getValue() {
        return mValue;
    }

    public boolean hasKeyframes() {
        return mHasKeyframes;
    }
}
