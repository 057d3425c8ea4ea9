package com.quaveren.sxedit;

/**
 * Encoder used below API 21, where the encoder object itself is passed to native export. The
 * muxer is set on construction.
 */
class EncoderApi18 extends Encoder {
    EncoderApi18(Muxer muxer) {
        setMuxer(muxer);
    }
}
