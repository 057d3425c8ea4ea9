/*
 * A track animation effect with the variable-speed contract. Every override returns 0 or leaves
 * state unchanged, whatever arguments it gets.
 */
package com.quaveren.sxedit.effect;

public class SXTrackAnimationEffect extends SXEffect implements SXVariableSpeed {
    @Override
    public int setResource(String path) {
        return 0;
    }

    @Override
    public double getDurationOfOneCycle() {
        return 0;
    }

    @Override
    public void setDurationOfOneCycle(double duration) {

    }

    @Override
    public double getSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(double speed) {

    }
}
