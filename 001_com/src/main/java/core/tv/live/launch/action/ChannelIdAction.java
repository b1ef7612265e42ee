/*
 * Plays a channel by its id. The id string from the incoming intent is copied unchanged into the
 * PlayerReceiver command and into the launch intent under the same ChannelActions key. A missing
 * extra goes on as null.
 */
package core.tv.live.launch.action;

import android.content.Context;
import android.content.Intent;

import app.channel2.ChannelActions;

public class ChannelIdAction extends LaunchAction {
    public ChannelIdAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String playerAction() {
        return "ACTION_PLAY_CHANNEL_ID";
    }

    @Override
    public String launchAction() {
        return ChannelActions.actionChangeById;
    }

    @Override
    public void putPlayerExtras(Intent command) {
        command.putExtra("PLAYER_ACTIVITY_CHANNEL_ID_INTENT_KEY", intent.getStringExtra(ChannelActions.keyChannelId));
    }

    @Override
    public void putLaunchExtras(Intent launch) {
        launch.putExtra(ChannelActions.keyChannelId, intent.getStringExtra(ChannelActions.keyChannelId));
    }
}
