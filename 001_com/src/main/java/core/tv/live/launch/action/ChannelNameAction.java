/*
 * Plays a channel by its name. The name string from the incoming intent goes unchanged to the
 * PlayerReceiver command as CHANGE_CHANNEL_NAME and to the launch intent under its ChannelActions
 * key.
 */
package core.tv.live.launch.action;

import android.content.Context;
import android.content.Intent;

import app.channel2.ChannelActions;

public class ChannelNameAction extends LaunchAction {
    public ChannelNameAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String playerAction() {
        return "ACTION_PLAY_CHANNEL_NAME";
    }

    @Override
    public String launchAction() {
        return ChannelActions.actionChangeByName;
    }

    @Override
    public void putPlayerExtras(Intent command) {
        command.putExtra("CHANGE_CHANNEL_NAME", intent.getStringExtra(ChannelActions.keyChannelName));
    }

    @Override
    public void putLaunchExtras(Intent launch) {
        launch.putExtra(ChannelActions.keyChannelName, intent.getStringExtra(ChannelActions.keyChannelName));
    }
}
