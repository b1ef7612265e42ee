/*
 * Turns an advertisement's jump target into a channel switch on the registered LivePlayController.
 * handleAd reads the jump type and its URL, which it treats as a channel pid, records the switch
 * reason with PlaybackTracker, and then hands off to openChannel. openChannel chooses between
 * playing from a given start time and plain live playback. setCallback must be called first,
 * because handleAd does nothing while the callback is null.
 */
package app.live.ui;

import android.text.TextUtils;

import api.live.Advertisement;
import api.live.Channel;

import app.channel.ChannelUtil;
import app.channel.ChannelManager;
import live.player.controller.LivePlayController;
import app.channel2.PlaybackTracker;

public class AdJumpHandler {

    private static AdJumpHandler instance;
    private LivePlayController callback;

    public static AdJumpHandler getInstance() {
        if (null == instance) {
            synchronized (AdJumpHandler.class) {
                if (null == instance) {
                    instance = new AdJumpHandler();
                }
            }
        }

        return instance;
    }

    private void openChannel(Channel.PinDao channel, long startTime) {
        if (channel == null) {
            return;
        }

        long now = ServerClock.getInstance().getServerTime();

        // 时间相差8天以内
        long interval = 1000L * 3600 * 24 * 8;
        // Plays from startTime only when it lies at most 8 days before the server time and at most
        // 4 days after it. For example, a start_time of 3600 becomes 3,600,000 ms, which is far
        // outside that window, so the channel plays live instead. A zero startTime always takes
        // the live branch.
        if (startTime > 0 && (now - startTime) <= interval && (startTime - now) <= (interval / 2)) {
            callback.playChannelAt(channel, startTime);
        } else {
            // The live branch does nothing when the target channel is already playing, so tapping
            // an ad for the current channel does not restart it.
            if (ChannelUtil.isSameChannel(channel, callback.getCurrentChannel())) {
                return;
            }

            callback.playChannelInGroup(channel, null);
        }
    }

    public void setCallback(LivePlayController callback) {
        this.callback = callback;
    }

    public void handleAd(Advertisement.Ad ad, String adJumpReason) {
        if (ad == null || callback == null) {
            return;
        }

        Advertisement.Jump jump = ad.getJump();
        if (jump == null) {
            return;
        }

        Advertisement.JumpType t = jump.getType();
        String id = jump.getUrl();

        switch (t.getNumber()) {
            case 1: { // 直播内部跳转
                if (!TextUtils.isEmpty(id)) {
                    // A type 1 jump whose pid is already current exits before PlaybackTracker
                    // records a switch.
                    if (callback.getCurrentChannel() != null &&
                            TextUtils.equals(callback.getCurrentChannel().getPid(), id)) {
                        break;
                    }

                    PlaybackTracker.switchChannel(adJumpReason);
                    openChannel(ChannelManager.getInstance().findPinByPid(id), 0);
                }
            }
            break;

            case 2: { // 回放
                if (TextUtils.isEmpty(id)) {
                    break;
                }

                Channel.PinDao ch = ChannelManager.getInstance().findPinByPid(id);
                if (ch == null) {
                    break;
                }

                long startTime = 0;
                try {
                    // start_time arrives in seconds. A missing or non-numeric value throws before
                    // the multiply and leaves startTime at 0, which openChannel treats as live
                    // playback.
                    startTime = Long.parseLong(jump.getParamsMap().get("start_time"));
                    startTime = startTime * 1000;
                } catch (Exception e) {

                }

                PlaybackTracker.switchChannel(adJumpReason);
                openChannel(ch, startTime);
            }
            break;
        }
    }

}
