/*
 * Read-only description of one template asset: its keys, name, size, JSON, source type, and
 * whether and how it can be replaced. The fields are only read in this class. The private
 * constructor leaves other Java classes no way to create an instance.
 */
package com.quaveren.sxvideoengine;

public class SXTemplateAsset {
    /**
     * Source type codes held in mType; 0 marks an unknown source, which isValid reports as
     * invalid.
     */
    public static final int SX_SOURCE_TYPE_UNKNOWN_SOURCE = 0,
            SX_SOURCE_TYPE_AV_FILE = 1,
            SX_SOURCE_TYPE_GL_TEXTURE = 2,
            SX_SOURCE_TYPE_RENDER_COMP = 3,
            SX_SOURCE_TYPE_SOLID_COLOR = 4,
            SX_SOURCE_TYPE_CUSTOM_VIDEO_PROVIDER = 5,
            SX_SOURCE_TYPE_POWER_TEXT = 6;

    /**
     * Replace type codes that getReplaceType returns.
     */
    public static final int SX_REPLACE_TYPE_NONE = 0,
            SX_REPLACE_TYPE_MEDIA_FILE = 1,
            SX_REPLACE_TYPE_TEXT = 2,
            SX_REPLACE_TYPE_POWER_TEXT = 3;

    private String mKey;
    private String mUIKey;
    private String mName;
    private int mWidth;
    private int mHeight;
    private String mAsstJson;
    private int mType;
    private boolean mReplaceable;
    private int mReplaceType;

    private SXTemplateAsset() {
    }

    public boolean isValid() {
        return mType != SX_SOURCE_TYPE_UNKNOWN_SOURCE;
    }

    public String getKey(){
        return mKey;
    }

    public String getUIKey(){
        return mUIKey;
    }

    public int getAssetType(){
        return mType;
    }

    public String getAssetName(){
        // A name is exposed only for AV-file and solid-color sources; every other type, including
        // power text, yields an empty string rather than null.
        if(mType == SX_SOURCE_TYPE_AV_FILE ||
                mType == SX_SOURCE_TYPE_SOLID_COLOR){
            return mName;
        } else {
            return "";
        }
    }

    public int getWidth(){
        return mWidth;
    }

    public int getHeight(){
        return mHeight;
    }

    public String getAsstJson(){
        return mAsstJson;
    }

    public boolean isReplaceable(){
        return mReplaceable;
    }

    public int getReplaceType(){
        return mReplaceType;
    }

}
