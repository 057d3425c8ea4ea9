/*
 * Registers a Java Renderer with native code as a frame source of fixed size, fps and duration
 * under a key, and owns the native provider handle that results. That handle is freed by release()
 * or at finalization.
 */
package com.quaveren.sxedit;

public class SXCustomSourceProvider {
    String mKey;

    public SXCustomSourceProvider(int width, int height, double fps, double totalDuration, String key, Renderer renderer){
        mKey = key;
        nProvider = nCreateSourceProvider(width,height,fps,totalDuration,key,renderer);
    }

    public boolean isValid(){
        return nProvider != 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release(){
        if(nProvider != 0){
            nDeleteSourceProvider(nProvider);
            // Zeroing the handle makes repeated release calls, including the one from finalize, do
            // nothing.
            nProvider = 0;
        }
    }

    public static interface Renderer{
        //return texture id;
        int updateTexture(String source,double time);
        default boolean flipVertical(){
            return false;
        }
    }
    private long nProvider;
    private static native long nCreateSourceProvider(int width,int height,double fps,double totalDuration,String key,Renderer renderer);
    private static native void nDeleteSourceProvider(long provider);
}
