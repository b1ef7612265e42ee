/*
 * Switches to the previous channel. The command carries no value, so both intents get no extras
 * from the base class's empty put methods.
 */
package core.tv.live.launch.action;

import android.content.Context;
import android.content.Intent;

import app.channel2.ChannelActions;

public class PreChannelAction extends LaunchAction {
    public PreChannelAction(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String playerAction() {
        return "ACTION_PRE_CHANNEL";
    }

    @Override
    public String launchAction() {
        return ChannelActions.actionChangePre;
    }
}
