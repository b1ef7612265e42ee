/*
 * Uploads each user action as a "user_action" event through DataUploader, with the action string
 * as its one parameter, through a shared instance and the app context from AppConstants.
 */
package app.user.stats;

import app.AppConstants;

import com.norrovex.base.data.DataUploader;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts user actions outside playback (sign-in, sign-out, leaving a panel).
 */
public class StatsTracker {
    private static final StatsTracker instance = new StatsTracker();

    public static StatsTracker getInstance() {
        return instance;
    }

    public void track(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        DataUploader.uploadUm(AppConstants.context, "user_action", params);
    }
}
