package com.quaveren.common.editable;

/**
 * A stream of a template whose source can be replaced, addressed by its key path.
 * The engine builds these when it lists a template's replaceable streams.
 */
public class SXReplaceableStream {
    private final String mStreamKeyPath;
    private final String mName;

    public SXReplaceableStream(String streamKeyPath, String name) {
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
