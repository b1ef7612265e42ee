/*
 * Decoder choices with integer codes; declared order differs from codes, software being 3 and
 * intelligent 2.
 */
package com.quatetec.tvsdk.plugin;

public enum DecoderMode {

    /**
     * 系统解码
     */
    DECODER_SYSTEM(0),

    /**
     * 硬件解码
     */
    DECODER_HARDWARE(1),

    /**
     * 软解码
     */
    DECODER_SOFTWARE(3),

    /**
     * 智能解码
     */
    DECODER_INTELLIGENT(2);

    private final int mValue;

    /**
     * Constructor.
     */
    DecoderMode(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * Overload of the enum's name lookup mapping codes back: 3 gives DECODER_SOFTWARE, while 2 and
     * unknown codes such as 7 or -1 give DECODER_INTELLIGENT.
     */
    public static DecoderMode valueOf(int value) {
        switch (value) {
            case 0:
                return DECODER_SYSTEM;
            case 1:
                return DECODER_HARDWARE;
            case 3:
                return DECODER_SOFTWARE;
            default:
                return DECODER_INTELLIGENT;
        }
    }
}
