package com.quaveren.sxedit.types;

/**
 * Effect kinds. The ordinal is the key native uses to find an effect of this kind.
 */
public enum SXEffectType {
    TEXT_ANIMATION,
    FILTER,
    ANIMATION,
    VIDEO_EFFECT,
    TRACK_ANIMATION,
    GENERIC_EFFECT
}
