package com.quaveren.sxvideoengine;

public class SXFilter {
    long mNativeConfig = 0;

    public SXFilter(String filterPath) {
        mNativeConfig = SXVideo.initFilter(filterPath);
    }

    public String getName() {
        return SXVideo.getFilterName(mNativeConfig);
    }

    public String getVersion() {
        return SXVideo.getConfigVersion(mNativeConfig);
    }

    public int compareWithCurrentVersion() {
        return SXVideo.compareTemplateVersion(mNativeConfig);
    }

    public void release() {
        SXVideo.releaseConfig(mNativeConfig);
        mNativeConfig = 0;
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * Constants with the same orientation share an axis, and mSign is the sign applied to progress.
     */
    public enum SXFilterTransitDirection {
        kRightToLeft(0, -1),
        kLeftToRight(0 , 1),
        kTopToBottom(1, 1),
        kBottomToTop(1, -1);
        final int mOrientation;
        private final int mSign;
        SXFilterTransitDirection(int orientation, int sign) {
            this.mOrientation = orientation;
            this.mSign = sign;
        }

        /**
         * With mSign = -1, progress 0.3 gives -0.3.
         */
        float getProgressC(float progress) {
            return this.mSign * progress;
        }

        /**
         * Shifted by one: with mSign = 1, progress 0.3 gives -0.7 and progress 1 gives 0.
         */
        float getProgress(float progress) {
            return this.mSign * (progress - 1.0f);
        }

        // The opposite direction on the same axis
        SXFilterTransitDirection getReplaceDir() {
            for (SXFilterTransitDirection dir: values()) {
                if (dir != this && dir.mOrientation == this.mOrientation) {
                    return dir;
                }
            }
            // Each orientation has exactly two constants, so the current values never reach this
            // null.
            return null;
        }
    }
}
