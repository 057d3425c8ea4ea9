package com.quaveren.sxedit.types;

/**
 * Resource types. The value crosses to native and comes back as an index into values(), so each
 * value equals the ordinal.
 */
public enum SXResourceType {
    Media(0), Sticker(1), Template(2), Composite(3), Filter(4), Animation(5), TextAnimation(6),
    TrackAnimation(7), VideoEffect(8), Transition(9), Bubble(10), TextStyle(11);

    public final int value;

    SXResourceType(int value) {
        this.value = value;
    }
}
