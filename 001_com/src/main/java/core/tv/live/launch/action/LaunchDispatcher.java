package core.tv.live.launch.action;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands a channel command to the home screen when it runs (its PlayerReceiver is registered), and
 * otherwise starts the program (its launcher activity, the splash) with the command in its launch
 * intent.
 */
public class LaunchDispatcher {
    public void dispatch(LaunchAction action) {
        Intent command = new Intent("ACTION_PLAYER").putExtra("ACTION_NAME", action.playerAction());
        action.putPlayerExtras(command);
        if (LocalBroadcastManager.getInstance(action.context).sendBroadcast(command)) {
            return;
        }
        Intent launch = action.context.getPackageManager().getLaunchIntentForPackage(action.context.getPackageName())
                .setAction(action.launchAction())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        action.putLaunchExtras(launch);
        action.context.startActivity(launch);
    }
}
