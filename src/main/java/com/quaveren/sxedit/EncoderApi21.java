package com.quaveren.sxedit;

/**
 * Encoder used from API 21. The muxer is set on construction, before prepareEncoder starts the
 * codec whose callbacks write to it.
 */
class EncoderApi21 extends Encoder {
    EncoderApi21(Muxer muxer) {
        setMuxer(muxer);
    }

    /**
     * Bitrate in bits per second for the next prepareEncoder. 0 keeps the bitrate computed from
     * size and frame rate.
     */
    void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }
}
