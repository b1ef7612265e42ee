package com.norrovex.base;

/**
 * String ids, type byte 0x11: 2131820614 = 0x7F110046. The int is a lookup key, not the text.
 */
public final class R$string {
    public static final int live_time_shift_epg_failed = 2131820614;
    public static final int live_time_shift_living = 2131820615;
    public static final int live_time_shift_play_failed = 2131820616;
    public static final int live_time_shift_time_exceed = 2131820617;
    public static final int loading = 2131820618;
    public static final int toast_use_telecontroller = 2131820682;

    private R$string() {
    }
}
