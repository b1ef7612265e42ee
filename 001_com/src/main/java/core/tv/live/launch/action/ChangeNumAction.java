package core.tv.live.launch.action;

import android.content.Context;
import android.content.Intent;

import app.channel2.ChannelActions;

/**
 * The number comes as text; PlayerReceiver takes it as text and the home screen's launch intent as
 * an int (-1 when it is no number).
 */
public class ChangeNumAction extends LaunchAction {
    public ChangeNumAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String playerAction() {
        return "ACTION_CHANGE_CHANNEL";
    }

    @Override
    public String launchAction() {
        return ChannelActions.actionChangeByNum;
    }

    @Override
    public void putPlayerExtras(Intent command) {
        command.putExtra("CHANGE_CHANNEL_NUM", intent.getStringExtra(ChannelActions.keyChannelNum));
    }

    @Override
    public void putLaunchExtras(Intent launch) {
        int number = -1;
        try {
            number = Integer.parseInt(intent.getStringExtra(ChannelActions.keyChannelNum).trim());
        } catch (RuntimeException e) {
            // not a number: the home screen plays the stored channel
        }
        launch.putExtra(ChannelActions.keyChannelNum, number);
    }
}
