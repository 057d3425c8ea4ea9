/*
 * Speed and per-cycle duration accessors, implemented by the three animation-style effect classes.
 */
package com.quaveren.sxedit.effect;

public interface SXVariableSpeed {
    double getSpeed();
    void setSpeed(double speed);
    double getDurationOfOneCycle();
    void setDurationOfOneCycle(double duration);
}
