/*
 * A read-only record of one replaceable file's time span in a template, named by its file index
 * and key.
 */
package com.quaveren.sxvideoengine;

/**
 * The in and out time of a replaceable file in a template, filled by the engine
 * (SXConfigUtils.getReplaceableAssetTimeRange).
 */
public class SXTemplateAssetTimeRange {
    /**
     * No Java statement here writes these fields, so a range the engine has not filled reads 0,
     * null, 0 and 0.
     */
    private int mFileIndex;
    private String mKey;
    private float mInPoint;
    private float mOutPoint;

    /**
     * There is no public constructor and there are no setters, so callers can only read a range.
     */
    private SXTemplateAssetTimeRange() {
    }

    public int getFileIndex() {
        return mFileIndex;
    }

    public String getKey() {
        return mKey;
    }

    public float getInPoint() {
        return mInPoint;
    }

    public float getOutPoint() {
        return mOutPoint;
    }
}
