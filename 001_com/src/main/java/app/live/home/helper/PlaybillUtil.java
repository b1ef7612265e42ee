package app.live.home.helper;

import api.live.Channel;
import app.channel.ChannelUtil;

/**
 * Whether the home screen can open a channel's programme / time-shift list.
 */
public class PlaybillUtil {
    public static boolean hasPlaybill(Channel.PinDao pin) {
        return !ChannelUtil.hasNoProgram(pin);
    }
}
