package com.quaveren.common.editable;

/**
 * A property of a template that can be edited, addressed by the key path of its stream.
 * The engine builds these when it lists a template's editable properties.
 */
public class SXEditable {
    private final String mStreamKeyPath;
    private final String mName;

    public SXEditable(String streamKeyPath, String name) {
        mStreamKeyPath = streamKeyPath;
        mName = name;
    }

    public String getStreamKeyPath() {
        return mStreamKeyPath;
    }

    public String getName() {
        return mName;
    }
}
