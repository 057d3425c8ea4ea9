package com.quaveren.sxedit.types;

/**
 * How an effect fills time beyond one cycle. The ordinal crosses to native and comes back as an
 * index into values().
 */
public enum SXEffectTimeExtendType {
    NONE,
    LOOP,
    STRETCH
}
