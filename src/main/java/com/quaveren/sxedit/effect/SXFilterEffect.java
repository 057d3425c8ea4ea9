/*
 * A filter effect with alpha accessors. Each method here returns 0 or does nothing.
 */
package com.quaveren.sxedit.effect;

public class SXFilterEffect extends SXEffect {
    public float getAlpha() {
        return 0;
    }

    public void setAlpha(float alpha) {

    }

    @Override
    public int setResource(String path) {
        return 0;
    }
}
