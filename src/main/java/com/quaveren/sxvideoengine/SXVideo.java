/*
 * Bridges Java to the native SXVideoSDK library: the static block loads it, one eager instance
 * serves the non-static natives, and most members are native declarations. Native objects travel
 * as long handles; a handle one call returns, such as a template from nativeInitVideoTemplate, is
 * passed as the first argument to later calls on that object. The few Java methods prepare inputs
 * for native code or wrap bitmap work: prepareVideoFormatter flattens an android Matrix,
 * decodeFile and getImageSize use BitmapFactory, and portraitMatting runs native matting on a
 * copy.
 */
package com.quaveren.sxvideoengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.view.Surface;

import com.quaveren.sxedit.SXCustomSourceProvider;

import java.nio.ByteBuffer;
import java.util.List;

public class SXVideo {

    static {
        // Runs once when the class is initialised, so the library is linked before any native
        // method here can be called; if it cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and class initialisation fails.
        System.loadLibrary("SXVideoSDK");
    }

    /**
     * Static initialisers run in source order, so this single instance is built only after the
     * library load above has finished.
     */
    private static final SXVideo instance = new SXVideo();

    /**
     * Package-private access point for the instance natives such as nativeInitVideoTemplate; the
     * static natives are called on the class directly.
     */
    static SXVideo shared() {
        return instance;
    }

    /**
     * Returns the template handle that the nativeTemplate parameters below expect, for example in
     * nativeMainCompWidth or nativeCommitConfig.
     */
    native long nativeInitVideoTemplate(String templatePackPath);
    native long nativeInitVideoTemplateWithJson(String templateFolder, String json, int configType);
    native int nativeMainCompWidth(long nativeTemplate);
    native int nativeMainCompHeight(long nativeTemplate);
    native int nativeFrameRate(long nativeTemplate);
    native void nativeSetReplaceableFilePaths(long nativeTemplate, String[] filePaths, boolean adapt);
    /**
     * Output width, height and frameRate are passed separately here, apart from the template's own
     * values that nativeMainCompWidth, nativeMainCompHeight and nativeFrameRate report.
     */
    native long nativeInitRender(long nativeTemplate, Surface surface,
                                 SXVideoRenderUpdater renderUpdater, SXMediaAudioEncoder audioEncoder, String audioPath, float audioDuration,
                                 int width, int height, int frameRate, boolean shouldDeleteConfig, String drawTextCacheDir,
                                 boolean musicFitVideo, long ffmuxer, Object template, boolean keepAssetAudio);
    native void nativeStartRender(long videoConfig);
    native void nativeCancelRender(long videoConfig);
    native void nativeDeleteTemplate(long nativeTemplate);
    native void nativeSetRenderUpdater(SXVideoRenderUpdater renderUpdater);

    /**
     * Converts the android Matrix into the float[9] that nativeInitVideoFormatter takes, since
     * that native signature accepts only a plain array; every other argument is forwarded
     * unchanged and the native result is returned as is. A null matrix throws NullPointerException
     * at getValues, before any native call.
     */
    long prepareVideoFormatter(Surface surface, SXMediaAudioEncoder audioEncoder, String filePath, int width,
                               int height, Matrix matrix, float startTime, float duration, SXVideoRenderUpdater updater, int frameRate, long ffmuxer)
    {
        float[] floatMatrix = new float[9];
        // getValues writes the 3x3 matrix row by row: scale x, skew x, translate x, then skew y,
        // scale y, translate y, then the three perspective values. For example, a matrix
        // translated by 10 and 20 gives {1, 0, 10, 0, 1, 20, 0, 0, 1}.
        matrix.getValues(floatMatrix);

        return nativeInitVideoFormatter(surface, audioEncoder, filePath, width, height, floatMatrix,
                startTime, duration, updater, frameRate, ffmuxer);
    }

    /**
     * Receives the flattened matrix from prepareVideoFormatter; calling it directly needs a float
     * array in the same nine-value row order.
     */
    native long nativeInitVideoFormatter(Surface surface, SXMediaAudioEncoder audioEncoder, String filePath, int width,
                                           int height, float[] matrix, float startTime, float duration,
                                           SXVideoRenderUpdater updater, int frameRate, long ffmuxer);
    native void nativeStartVideoFormatter(long videoConfig);

    native void nativeInitLicense(String lic);
    native boolean nativeIsLicenseValid();

    native String nativeGetAssetJsonForUIKey(long nativeTemplate, String uiKey);
    native void nativeSetFileForAsset(long nativeTemplate, String uiKey, String filePath);
    native long nativeCommitConfig(long nativeTemplate, boolean enableSourcePrepare, long cacheSize, Object template, String drawTextCacheDir);
    native int nativeConfigDuration(long nativeTemplate);
    native int nativeRealDuration(long nativeTemplate);

    /**
     * Colour is set as four separate float components but read back through
     * nativeGetBackgroundColor as a single int.
     */
    native void nativeSetBackgroundColor(long nativeTemplate, float r, float g, float b, float a);
    native int nativeGetBackgroundColor(long nativeTemplate);

    native long[] nativeGetCompsForUIKey(long nativeTemplate, String uiKey);
    native long nativeSegmentThatUsesFile(long nativeComp, String sourcePath);
    native boolean nativeReplaceFileForSegment(long nativeSegment, String sourcePath, String replaceWithPath);

    native long nativeGetLayerForUIKey(long nativeTemplate, String uiKey);
    native boolean nativeIsLayerEnable(long nativeLayer);
    native void nativeSetLayerEnabled(long nativeLayer, boolean enabled);
    native int[] nativeGetLayerSize(long nativeLayer);
    native String nativeGetLayerAssetJson(long nativeLayer);
    native boolean nativeSetLayerAVSource(long nativeTemplate, long nativeLayer, String videoPath);
    native String nativeAddWatermark(long nativeTemplate, String imagePath, int offsetX, int offsetY, float scaleX, float scaleY, float startTime, float duration);
    native String nativeAddWatermark1(long nativeTemplate, String filePath[], int offsetX, int offsetY, float scaleX, float scaleY, float startTime, float duration);
    native void nativeRemoveWatermark(long nativeTemplate, String watermarkId);

    native static int nativeGetFeatureType(long config);
    native static void compositorCancel(long handle);
    native long createCameraRenderContext(int width, int height, int frameRate, int frameCount, Object camera);
    native static long createCameraTemplateRenderContext(int width, int height, int fps, SXCamera camera);
    native static void setCameraTemplate(long render, long camera);
    native static long initFilter(String path);
    native static String getFilterName(long filter);
    native String nativeAddFilter(long renderContext, long filter, String previousFilterId);
    native static String preloadFilter(long renderContext, long filter);

    native static void transitToFilter(long render, String filterId, float progress, int orientation);
    native static void removeFilter(long render, String name);
    native static void nSetFilterAlpha(long render, String filter, float alpha);
    native static float nGetFilterAlpha(long render, String filter);


    native static void setProviderMatrix(long provider, float[] matrix);
    native static void updateTexImage(long provider);
    native static void releaseTemplate(long config, long renderContext);
    native static int compareTemplateVersion(long template);

    native static String getConfigVersion(long config);
    native static long createVideoRenderContext(String videoPath, int width, int height, int frameRate, long frameCount, SXTemplate template);

    native static void releaseConfig(long config);
    native static String getVECurrentVersion();
    native static void setDynamicSubFiles(long renderContext, String json);
    native static void setDynamicSubTexts(long renderContext, String json, String imageBasePath);

    native static long getConfig(long template);
    native static void getFeatureInfo(int survey, SXTemplate.FeatureInfo info);
    native static void getFeaturesUsed(long template, SXTemplate.FeatureInfo info);
    native static boolean checkRenderContextInvalid(long render);

    native static long nInitPlayer(long renderContext, boolean shouldDeleteConfig, boolean keepAssetAudio);
    native static void nSetPlayListener(long player, SXTemplatePlayer.PlayStateListener playListener);
    native static void nPlayerSetSurface(long player,Surface surface, int width, int height);
    native static void nPlayerStep(long player, boolean force);
    native static void nPlayerStep1(long player, int frameNum);
    native static void nPlayerStep2(long player, boolean startRecord, boolean isForceUpdate);
    native static void nPlayerSetSyncType(long player, int type);
    native static int nPlayerGetSyncType(long player);
    native static boolean nPlayerSeek(long player, int frameNum);
    native static void nPlayerRelease(long player);

    native static void nPlayerRecord(long player, String file, boolean enable);
    native static void nPlayerStopRecord(long player);
    native static void nPlayerCapture(long player, Bitmap bmp);
    native static int nPlayerGetPixel(long player, int x, int y);

    native static boolean nSetReplaceJson(long config, String json, boolean adapt);
    native static boolean nSetReplaceJson1(long config, String json, boolean adapt, List<SXCustomSourceProvider> sourceProviders);
    native static boolean checkAudioSupport(String file);
    native static boolean checkFileSupport(String file);

    native static long createCameraTemplate(String path);
    native static boolean createPack(String file, String jsonPath, String assertPath);

    native static boolean decodePack(String file, String unzipPath, String resultPath);

    /**
     * Audio tracks are passed as an array of native handles, one long per track.
     */
    native static void nSetAudioTracks(long config, long[] audioTracks);
    native static void setFontFolder(String folderPath);
    native static void setFontFiles(String[] filePath);

    native static void setDefaultFont(String fontFileName);

    native static String nAddSticker(long stickerManager, String path);
    native static long nGetNativeStickerManager(long config, SXTemplate template);
    native static boolean nReplaceStickerSource(long stickerManager, String name, String filePath, int index, boolean isMedia, boolean adapt);
    native static boolean nReplaceStickerSourceWithJson(long stickerManager, String name, String jsonConfig);
    native static String nGetStickerAtPoint(long stickerManager, float x, float y);
    native static void nSetStickerMatrix(long stickerManager, String name, float[] matrixValue);
    native static void nSetStickerLayerMatrix(long stickerManager, int index, String name, float[] matrixValue);
    native static void nSetStickerLayerTranslate(long stickerManager, int index, String name, float[] matrixValue);
    native static float[] nGetStickerBoundingBox(long stickerManager, String name);
    native static boolean nRemoveSticker(long stickerManager, String name);
    native static SXStickerManager.Transform nGetStickerTransform(long stickerManager, String name);
    native static int nGetStickerReplaceableSourceCount(long stickerManager, String name);
    native static String nGetStickerSourcePath(long stickerManager, String name, int index);
    native static SXStickerManager.Transform nGetSourceLayerTransform(long stickerManager, String name, int index);

    native static void nSetStickerTransform(long stickerManager, String name, float offsetX, float offsetY,
                                            float scaleX, float scaleY, float rotateDegree);
    native static void nSetStickerLayerTransform(long stickerManager, String name, int layerIndex, float offsetX, float offsetY,
                                                 float scaleX, float scaleY, float rotateDegree);

    native static void nSetResolutionRatio(long config, int ratio);
    native static int nGetOutputWidth(long config);
    native static int nGetOutputHeight(long config);

    native static void nPause(long player);

    native static void nInitAssetManager(Context context, String cacheDir);

    /**
     * The native asset manager is set up before the package name reaches License, so if the native
     * call throws, no user bundle is recorded; a null context throws NullPointerException at
     * getPackageName at the latest.
     */
    public static void initAssetManager(Context context, String cacheDir) {
        nInitAssetManager(context, cacheDir);
        // The only Context Java gets: its package id is the User-Bundle header of the charged path.
        License.instance().setUserBundle(context.getPackageName());
    }
    /**
     * Decodes without premultiplying colour by alpha, so each pixel keeps its stored RGB even
     * where it is translucent; inPremultiplied only exists from KITKAT (API 19), hence the version
     * check. Returns null when the file cannot be decoded either way.
     */
    static Bitmap decodeFile (String pathName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPremultiplied = false;
            Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
            // A null result with the non-premultiplied options triggers a second, plain decode, so
            // a file the first attempt rejected can still come back, with default premultiplied
            // pixels.
            if (bitmap == null) {
                return BitmapFactory.decodeFile(pathName);
            }
            return bitmap;
        } else {
            return BitmapFactory.decodeFile(pathName);
        }
    }

    /**
     * Public wrappers such as this one and setPortraitGrade only forward to their native
     * counterparts and return the native boolean unchanged.
     */
    public static boolean initPortraitModel(String modelPath,int mod) {
        return nInitPortrait(modelPath, mod);
    }

    static native boolean nInitPortrait(String file, int mod);

    static native void portraitSegment(long player, ByteBuffer input, Bitmap bmp, boolean isMirror);

    public static boolean setPortraitGrade(int grade) {
        return nSetPortraitGrade(grade);
    }
    static native boolean nSetPortraitGrade(int grade);

    static native void setFrontCamera(long player, boolean isFront);

    public static Bitmap portraitMatting(Bitmap input) {
        // Null input short-circuits to null, so nMatting never receives a null bitmap from here.
        if (input != null) {
            // nMatting works on a mutable copy, with its own width and height, so the input stays
            // as it was; that copy is what the caller gets back.
            Bitmap bmp = input.copy(input.getConfig(), true);
            nMatting(bmp, bmp.getWidth(), bmp.getHeight());
            return bmp;

        } else {
            return null;
        }
    }

    static native void nMatting(Bitmap bmp, int width, int height);

    /**
     * Reads only the image header: with inJustDecodeBounds set, decodeFile allocates no pixels and
     * returns null, filling just outWidth and outHeight. If the file cannot be decoded, both stay
     * -1, so the result is {-1, -1}.
     */
    static int[] getImageSize(String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // Width comes first: a 1920 by 1080 image yields {1920, 1080}.
        return new int[]{options.outWidth, options.outHeight};
    }
}
