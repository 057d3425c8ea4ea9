/*
 * Holds the fixed frame size and rate of a camera template's frame source, read through plain
 * getters. After construction the only thing that changes is the player reference.
 */
package com.quaveren.sxvideoengine;

/**
 * The camera frame source of a camera template: fixes the frame size and rate. It is given the player
 * of the view showing it, which nothing here reads back.
 */
public class SXCamera {
    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;
    /**
     * The only field that is not final, because setPlayer replaces it each time the template
     * changes.
     */
    private SXTemplatePlayer mPlayer;

    /**
     * @param frameRate greater than 0: the player divides by it.
     */
    public SXCamera(int width, int height, int frameRate) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    /**
     * Renewed by SXPlayerSurfaceView on each template change; kept only.
     */
    void setPlayer(SXTemplatePlayer player) {
        mPlayer = player;
    }
}
