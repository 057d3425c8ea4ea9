package com.quaveren.sxedit.types;

/**
 * How an effect's time follows its track. The ordinal crosses to native and comes back as an
 * index into values().
 */
public enum SXEffectTimeFollowType {
    NONE,
    FOLLOW_START,
    FOLLOW_END,
    FOLLOW_WHOLE_PROCESS
}
