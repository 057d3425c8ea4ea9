/*
 * SurfaceView that keeps the content's aspect ratio. setSize records the content size and fixes
 * the surface buffer to it. onMeasure then fits that size inside the space it is offered and
 * records the fit factor, which getScale returns.
 */
package com.quaveren.sxedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SXPlayerView extends SurfaceView{
    /**
     * Ratio of measured view size to content size; it stays 1 until a measure pass runs with a
     * content size set.
     */
    float mScale = 1;
    private int mWidth, mHeight;
    public SXPlayerView(Context context) {
        this(context, null);
    }

    public SXPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SXPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a positive content size from setSize, normal SurfaceView measuring applies.
        if (mWidth>0 && mHeight>0) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int width;
            int height;
            // The cross-multiplied test avoids division and is true when the content is relatively
            // taller, so the height fills. For example, 720x1280 content in 1080x1080 gives scale
            // 1080/1280 = 0.84375 and width 720*1080/1280 = 607.
            if (mWidth * heightSize < widthSize * mHeight) {
                //第一步：根据实际那边是填满哪边计算缩放比例,如这里的是高度
                mScale = (float)heightSize / (float)mHeight;
                //第二步：使用计算好的缩放比例缩放另外一边
                width = mWidth * heightSize / mHeight;
                height = heightSize;
            } else {
                mScale = (float)widthSize / (float)mWidth;
                width = widthSize;
                height = mHeight * widthSize / mWidth;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // This fixes only the buffer size; the on-screen size comes from onMeasure.
        getHolder().setFixedSize(width, height);
    }

    public float getScale() {
        return mScale;
    }

}
