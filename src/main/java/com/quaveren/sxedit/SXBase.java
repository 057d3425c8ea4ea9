package com.quaveren.sxedit;

import java.util.Map;

/**
 * Custom string fields (key and value) kept with a native object.
 */
public interface SXBase {
    void setField(String key, String value);

    String getField(String key);

    void removeField(String key);

    void clearField();

    Map<String, String> getFields();
}
