/*
 * Base public effect type with the effect-kind and time-follow enums. Every method here returns an
 * empty string, zero or null, or ignores its argument. Subclasses in this document override
 * setResource, and the internal Effect subclasses supply a real type().
 */
package com.quaveren.sxedit.effect;

public class SXEffect {

    public String getEffectId() {
        return "";
    }

    public enum SXEffectType {
        Transition,
        TextBubble,
        TextStyle,
        TextAnimation,
        Filter,
        Animation,
        VideoEffect,
        TrackAnimation,
        ColorAdjust;
    }

    public SXEffectType type() {
        return null;
    }

    public enum SXEffectTimeFollowType {
        None,
        FollowStart,
        FollowEnd,
        FollowWholeProcess
    }

    public double startTime() {
        return 0;
    }

    public void setStartTime(double startTime) {

    }

    public double duration() {
        return 0;
    }

    public void setDuration(double duration) {

    }

    public void setEffectFollowType(SXEffectTimeFollowType followType) {

    }

    public SXEffectTimeFollowType followType() {
        return null;
    }

    public int setResource(String path) {
        return 0;
    }

    public double resourceDuration() {
        return 0;
    }
}
