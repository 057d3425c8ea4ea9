/*
 * Wraps a native camera template handle and, once a render context is attached, forwards beauty,
 * chroma-key and face-reshape settings to native code. The constructor builds the template handle
 * from a config string through SXVideo, and isValid reports whether that handle is nonzero. The
 * render context is supplied separately through the package-private setRenderContext. Until it
 * holds a nonzero value, every feature method skips native code and returns false, 0 or nothing.
 * release hands the template handle back to SXVideo and clears it, and finalize calls release.
 */
package com.quaveren.sxvideoengine;

public class SXCameraTemplate {
    /**
     * Native template handle from SXVideo.createCameraTemplate; 0 means creation failed or release
     * has run.
     */
    private long mNativeConfig = 0;
    /**
     * Native render context that all feature calls operate on; it stays 0 until setRenderContext
     * is called, and it is separate from the template handle.
     */
    private long mRenderContext = 0;

    /**
     * The handle is stored as returned, so a config the native side rejects leaves an object whose
     * isValid is false rather than an exception.
     */
    public SXCameraTemplate(String config) {
        mNativeConfig = SXVideo.createCameraTemplate(config);
    }

    /**
     * Package-private accessor that lets other engine classes pass the raw template handle to
     * native code.
     */
    long config() {
        return mNativeConfig;
    }

    public boolean isValid() {
        return mNativeConfig != 0;
    }

    /**
     * Hands the current handle to SXVideo.releaseConfig and then zeroes it, so config() returns 0
     * and isValid reports false afterwards.
     */
    public void release() {
        SXVideo.releaseConfig(mNativeConfig);
        mNativeConfig = 0;
    }

    /**
     * Runs release when the object is garbage collected, so a template the caller never released
     * still has its handle passed to releaseConfig.
     */
    @Override
    protected void finalize() {
        release();
    }

    /**
     * 开启美颜功能
     */
    public boolean enableBeauty() {
        // Every beauty method starts with this guard: with no render context attached, the call
        // never reaches native code and reports false.
        if (mRenderContext == 0) {
            return false;
        }
        // Returns whatever the native side reports, so true means native code accepted the change,
        // not just that a context exists.
        return nEnableBeauty(mRenderContext);
    }

    /**
     * 关闭美颜功能
     */
    public boolean disableBeauty() {
        if (mRenderContext == 0) {
            return false;
        }
        return nDisableBeauty(mRenderContext);
    }

    /**
     * 获取美颜的开关状态
     */
    public boolean beautyEnabled() {
        // When no context is attached, this returns false, which a caller cannot tell apart from
        // beauty actually being switched off.
        if (mRenderContext == 0) {
            return false;
        }
        return nBeautyEnabled(mRenderContext);
    }

    /**
     * 设置磨皮系数
     */

    public boolean setBlurAmount(float value) {
        // Setters return false without a context, so values set before setRenderContext are not
        // stored anywhere on the Java side and must be applied again afterwards.
        if (mRenderContext == 0) {
            return false;
        }
        return nSetBlurAmount(mRenderContext, value);
    }

    /**
     * 设置美白肤色范围
     */
    public boolean setSkinColorRange(float value) {
        if (mRenderContext == 0) {
            return false;
        }
        return nSetSkinColorRange(mRenderContext, value);
    }

    /**
     * 设置美白度(提亮)
     */
    public boolean setWhiten(float amount) {
        if (mRenderContext == 0) {
            return false;
        }
        return nSetWhiten(mRenderContext, amount);
    }

    /**
     * 设置红润度
     */
    public boolean setRedden(float amount) {
        if (mRenderContext == 0) {
            return false;
        }
        return nSetRedden(mRenderContext, amount);
    }

    /**
     * 设置粉嫩度
     */
    public boolean setPinking(float amount) {
        if (mRenderContext == 0) {
            return false;
        }
        return nSetPinking(mRenderContext, amount);
    }

    /**
     * 获取磨皮系数，默认返回0
     */
    public float getBlurAmount() {
        // Getters fall back to 0 without a context, so a real value of 0 and a missing context
        // read the same.
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetBlurAmount(mRenderContext);
    }

    /**
     * 获取美白肤色范围，默认返回0
     */
    public float getSkinColorRange() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetSkinColorRange(mRenderContext);
    }

    /**
     * 获取美白度(提亮)，默认返回0
     */
    public float getWhiten() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetWhiten(mRenderContext);
    }

    /**
     * 获取红润度，默认返回0
     */
    public float getRedden() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetRedden(mRenderContext);
    }

    /**
     * 获取粉嫩度，默认返回0
     */
    public float getPinking() {
        if (mRenderContext == 0) {
            return 0;
        }
        return nGetPinking(mRenderContext);
    }

    /**
     * Only this method changes the context; passing 0 turns every feature method back into a no-op
     * that returns its default.
     */
    void setRenderContext(long context) {
        mRenderContext = context;
    }


    /**
     * 开启抠像
     */
    public void enableChromaKey() {
        // Chroma-key enable, disable and setters return void, so callers get no signal that the
        // call was skipped for lack of a context.
        if (mRenderContext != 0) {
            nEnableChromaKey(mRenderContext);
        }
    }

    /**
     * 关闭抠像
     */
    public void disableChromaKey() {
        if (mRenderContext != 0) {
            nDisableChromaKey(mRenderContext);
        }
    }

    //Chromakey

    /**
     * 设置Chromakey颜色
     */
    public void setChromaKeyColor(int color) {
        // The color is passed to native code as a plain int with no conversion on the Java side.
        if (mRenderContext != 0) {
            nSetChromaKeyColor(mRenderContext, color);
        }
    }

    /**
     * 设置Chromakey相似度
     */
    public void setChromaKeySimilarity(float similarity) {
        if (mRenderContext != 0) {
            nSetChromaKeySimilarity(mRenderContext, similarity);
        }
    }

    /**
     * 设置Chromakey平滑度
     */
    public void setChromaKeySmoothness(float smoothness) {
        if (mRenderContext != 0) {
            nSetChromaKeySmoothness(mRenderContext, smoothness);
        }
    }

    /**
     * 设置Chromakey 去光谱
     */
    public void setChromaKeySpillReduce(float spillReduce) {
        if (mRenderContext != 0) {
            nSetChromaKeySpillReduce(mRenderContext, spillReduce);
        }
    }

    /**
     * 获取Chromakey的颜色
     */
    public int getChromaKeyColor() {
        // Returns 0 without a context, the same value a real color of 0 would give.
        if (mRenderContext != 0) {
            return nGetChromaKeyColor(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取Chromakey的相似度
     */
    public float getChromaKeySimilarity() {
        if (mRenderContext != 0) {
            return nGetChromaKeySimilarity(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取Chromakey的平滑度
     */
    public float getChromaKeySmoothness() {
        if (mRenderContext != 0) {
            return nGetChromaKeySmoothness(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取Chromakey的去光谱
     */
    public float getChromaKeySpillReduce() {
        if (mRenderContext != 0) {
            return nGetChromaKeySpillReduce(mRenderContext);
        }
        return 0;
    }

    /**
     * 开关整体美型功能
     */
    public boolean setFaceReshapeEnable(boolean enable) {
        // Face-reshape setters follow the beauty pattern: false when no context is attached,
        // otherwise the native result.
        if (mRenderContext != 0) {
            return nSetFaceReshapeEnable(mRenderContext, enable);
        }
        return false;
    }

    /**
     * 设置下巴
     */
    public boolean setSmallChin(int value) {
        // The int strength is forwarded unchanged; no range check happens on the Java side.
        if (mRenderContext != 0) {
            return nSetSmallChin(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置大眼
     */
    public boolean setBigEye(int value) {
        if (mRenderContext != 0) {
            return nSetBigEye(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置脸颊强度
     */
    public boolean setChinStrength(int value) {
        if (mRenderContext != 0) {
            return nSetChinStrength(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置小脸
     */
    public boolean setSmallFace(int value) {
        if (mRenderContext != 0) {
            return nSetSmallFace(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置小嘴
     */
    public boolean setSmallMouth(int value) {
        if (mRenderContext != 0) {
            return nSetSmallMouth(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置瘦鼻
     */
    public boolean setNoseStrength(int value) {
        if (mRenderContext != 0) {
            return nSetNoseStrength(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置鼻翼
     */
    public boolean setNoseWidth(int value) {
        if (mRenderContext != 0) {
            return nSetNoseWidth(mRenderContext, value);
        }
        return false;
    }

    /**
     * 设置额头
     */
    public boolean setForeHeadStrength(int value) {
        if (mRenderContext != 0) {
            return nSetForeHeadStrength(mRenderContext, value);
        }
        return false;
    }

    /**
     * 整体美型的开关状态
     */
    public boolean isFaceReshapeEnabled() {
        // Reports false without a context even if reshape was enabled on an earlier context.
        if (mRenderContext != 0) {
            return nIsFaceReshapeEnabled(mRenderContext);
        }
        return false;
    }

    /**
     * 获取下巴的系数
     */
    public int getSmallChin() {
        // Face-reshape getters return 0 when no context is attached.
        if (mRenderContext != 0) {
            return nGetSmallChin(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取大眼的系数
     */
    public int getBigEye() {
        if (mRenderContext != 0) {
            return nGetBigEye(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取脸颊的系数
     */
    public int getChinStrength() {
        if (mRenderContext != 0) {
            return nGetChinStrength(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取小脸的系数
     */
    public int getSmallFace() {
        if (mRenderContext != 0) {
            return nGetSmallFace(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取小嘴的系数
     */
    public int getSmallMouth() {
        if (mRenderContext != 0) {
            return nGetSmallMouth(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取瘦鼻的系数
     */
    public int getNoseStrength() {
        if (mRenderContext != 0) {
            return nGetNoseStrength(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取鼻翼的系数
     */
    public int getNoseWidth() {
        if (mRenderContext != 0) {
            return nGetNoseWidth(mRenderContext);
        }
        return 0;
    }

    /**
     * 获取额头的系数
     */
    public int getForeHeadStrength() {
        if (mRenderContext != 0) {
            return nGetForeHeadStrength(mRenderContext);
        }
        return 0;
    }


    /**
     * Beauty and chroma-key natives are instance methods, while the face-reshape natives further
     * down are static; JNI binds each by class, name, signature and static-ness, so changing any
     * of these breaks the link to the native library.
     */
    native boolean nEnableBeauty(long context);

    native boolean nDisableBeauty(long context);

    native boolean nBeautyEnabled(long context);

    native boolean nSetBlurAmount(long context, float amount);

    native boolean nSetSkinColorRange(long context, float value);

    native boolean nSetWhiten(long context, float amount);

    native boolean nSetRedden(long context, float amount);

    native boolean nSetPinking(long context, float amount);

    native float nGetBlurAmount(long context);

    native float nGetSkinColorRange(long context);

    native float nGetWhiten(long context);

    native float nGetRedden(long context);

    native float nGetPinking(long context);

    /**
     * ChromaKey相关的方法
     **/

    native void nEnableChromaKey(long context);

    native void nDisableChromaKey(long context);

    native void nSetChromaKeyColor(long context, int color);

    native void nSetChromaKeySimilarity(long context, float similarity);

    native void nSetChromaKeySmoothness(long context, float smoothness);

    native void nSetChromaKeySpillReduce(long context, float spillReduce);

    native int nGetChromaKeyColor(long context);

    native float nGetChromaKeySimilarity(long context);

    native float nGetChromaKeySmoothness(long context);

    native float nGetChromaKeySpillReduce(long context);


    /**
     * 整体美型的相关方法
     */

    static native boolean nSetFaceReshapeEnable(long context, boolean enable);

    /**
     * Static natives receive the class rather than this object on the native side, so they depend
     * only on the context argument passed in.
     */
    static native boolean nSetSmallChin(long context, int value);

    static native boolean nSetBigEye(long context, int value);

    static native boolean nSetChinStrength(long context, int value);

    static native boolean nSetSmallFace(long context, int value);

    static native boolean nSetSmallMouth(long context, int value);

    static native boolean nSetNoseStrength(long context, int value);

    static native boolean nSetNoseWidth(long context, int value);

    static native boolean nSetForeHeadStrength(long context, int value);

    static native boolean nIsFaceReshapeEnabled(long context);

    static native int nGetSmallChin(long context);

    static native int nGetBigEye(long context);

    static native int nGetChinStrength(long context);

    static native int nGetSmallFace(long context);

    static native int nGetSmallMouth(long context);

    static native int nGetNoseStrength(long context);

    static native int nGetNoseWidth(long context);

    static native int nGetForeHeadStrength(long context);
}
