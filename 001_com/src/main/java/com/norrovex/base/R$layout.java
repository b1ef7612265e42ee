package com.norrovex.base;

/**
 * Layout ids, type byte 0x0D: 2131558451 = 0x7F0D0033.
 */
public final class R$layout {
    public static final int fragment_channelpopad = 2131558451;
    public static final int mini_toast = 2131558529;
    public static final int toast_common = 2131558582;
    public static final int toast_single_right = 2131558583;

    private R$layout() {
    }
}
