/*
 * Shows a template player's output in a SurfaceView that keeps the template's aspect ratio.
 * setTemplate records the template's output size, creates a fresh SXTemplatePlayer and toggles
 * visibility. The surface callback hands the holder to whichever player is current through
 * openVideo. When the surface is destroyed, the callback pauses the player and remembers whether
 * it was playing, so the next surfaceCreated can restart it. onMeasure shrinks one side of the
 * offered space to keep the ratio and stores the resulting scale for getScale.
 */
package com.quaveren.sxvideoengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 视频预览View
 */
public class SXPlayerSurfaceView extends SurfaceView {
    private static final String TAG = "SXSurfaceView";

    private SurfaceHolder mSurfaceHolder;
    /**
     * Current player, null until the first setTemplate; each setTemplate call replaces it with a
     * new instance.
     */
    private SXTemplatePlayer mTemplatePlayer;

    private int mTemplateWidth;
    private int mTemplateHeight;
    /**
     * Play state captured in surfaceDestroyed; it starts false, so the first surfaceCreated binds
     * the display without starting playback.
     */
    private boolean mPlaying;
    /**
     * Kept so that a listener set before or between setTemplate calls is applied to every newly
     * created player.
     */
    private SXTemplatePlayer.PlayStateListener mListener;

    public SXPlayerSurfaceView(Context context) {
        this(context, null);
    }

    public SXPlayerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SXPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(mSHCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (mTemplateWidth > 0 && mTemplateHeight > 0) {
            // Compares aspect ratios by cross-multiplying instead of dividing; if the template is
            // relatively narrower than the offered space, height is the limit. Example: a 720x1280
            // template in 1080x1500 gives 1,080,000 < 1,382,400, so scale = 1500/1280 = 1.171875
            // and width = 1500*720/1280 = 843 after integer division.
            if (mTemplateWidth * h < w * mTemplateHeight) {
                mScale = (float) h / (float) mTemplateHeight;
                w = h * mTemplateWidth / mTemplateHeight;
            } else {
                mScale = (float) w / (float) mTemplateWidth;
                h = w * mTemplateHeight / mTemplateWidth;
            }
            setMeasuredDimension(w, h);
        } else {
            // Without a known template size the default SurfaceView measurement is used and mScale
            // keeps its previous value.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Ratio of view size to template size from the last onMeasure; it stays 1 until a template
     * with nonzero dimensions has been measured.
     */
    float mScale = 1f;
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            // openVideo returns early when no player exists yet, so a surface created before
            // setTemplate just keeps the holder for later.
            openVideo();
            if (mPlaying) {
                mTemplatePlayer.start();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mTemplatePlayer != null) {
                mPlaying = mTemplatePlayer.isPlaying();
                mTemplatePlayer.pause();
                mTemplatePlayer.surfaceDestroyed();
            }
        }
    };

    /**
     * 设置模板播放器
     *
     * @param template 模板
     * @return 播放器
     */
    public SXTemplatePlayer setTemplate(SXTemplate template) {
        if (template.getOutputWidth() != mTemplateWidth || template.getOutputHeight() != mTemplateHeight) {
            mTemplateWidth = template.getOutputWidth();
            mTemplateHeight = template.getOutputHeight();
            if (mTemplateWidth != 0 && mTemplateHeight != 0) {
                // Fixes the surface buffer at the template's own resolution while the view's
                // on-screen size comes from onMeasure; a zero dimension leaves the buffer size
                // unchanged.
                getHolder().setFixedSize(mTemplateWidth, mTemplateHeight);
            }
        }
        if (mTemplatePlayer != null) {
            // The old player is stopped before the reference is replaced, so it no longer renders
            // into this view.
            mTemplatePlayer.stop();
            mTemplatePlayer = new SXTemplatePlayer(template, null);
        } else {
            mTemplatePlayer = new SXTemplatePlayer(template, null);
        }
        // Gives the new player the same stored listener the previous one had.
        mTemplatePlayer.setPlayCallback(mListener);
        // 切换可见性以重新触发surface的显示
        setVisibility(INVISIBLE);
        setVisibility(VISIBLE);

        // 换模板的时候，相机的Player  换成最新的
        if (template.getType() == SXTemplate.TemplateType.CAMERA_TEMPLATE || template.getType() == SXTemplate.TemplateType.CAMERA) {
            SXCamera camera = template.getCamera();
            camera.setPlayer(mTemplatePlayer);
        }
        return mTemplatePlayer;
    }

    public SXTemplatePlayer getPlayer() {
        return mTemplatePlayer;
    }

    private void openVideo() {
        if (mTemplatePlayer == null || mSurfaceHolder == null) {
            return;
        }
        mTemplatePlayer.setDisplay(mSurfaceHolder);
    }

    public void setPlayCallback(SXTemplatePlayer.PlayStateListener listener) {
        this.mListener = listener;
        // Only the current player is updated here; players created later receive the listener in
        // setTemplate.
        if (mTemplatePlayer != null) {
            mTemplatePlayer.setPlayCallback(listener);
        }
    }

    public float getScale() {
        return mScale;
    }
}
