package core.tv.live.launch.action;

import android.content.Context;
import android.content.Intent;

/**
 * A channel command from another app, in the two forms the program takes it: a PlayerReceiver
 * command for the home screen that runs, and the launch intent whose action and extra
 * SSSplashActivity.buildHomeIntent hands on to the home screen it starts.
 */
public abstract class LaunchAction {
    public final Context context;
    /** The command's intent; null for the commands that carry no data. */
    public final Intent intent;

    public LaunchAction(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /** The "ACTION_NAME" of SSHomeActivity.PlayerReceiver. */
    public abstract String playerAction();

    /** The ChannelActions action the home screen plays from. */
    public abstract String launchAction();

    /** Adds the command's value to the PlayerReceiver command. */
    public void putPlayerExtras(Intent command) {
    }

    /** Adds the command's value to the launch intent. */
    public void putLaunchExtras(Intent launch) {
    }
}
