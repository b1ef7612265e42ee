package com.norrovex.base;

/**
 * View ids, type byte 0x0A: 2131362065 = 0x7F0A0111. Values follow name order, not the order of
 * the two declared blocks.
 */
public final class R$id {
    public static final int fragment_channelpopad_container = 2131362065;
    public static final int fragment_channelpopad_img = 2131362066;
    public static final int fragment_channelpopad_qrcontainer = 2131362067;
    public static final int fragment_channelpopad_videocontainer = 2131362068;
    public static final int tag_animation_surprise = 2131362436;
    public static final int tag_url_view = 2131362441;

    public static final int iv_toast_icon = 2131362127;
    public static final int linear_toast_common = 2131362168;
    public static final int tv_toast_txt = 2131362487;

    private R$id() {
    }
}
