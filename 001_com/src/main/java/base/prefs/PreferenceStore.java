package base.prefs;

import android.content.Context;

import app.live.ui.PrefStore;

/**
 * The "教学提示" (teaching hint) setting: whether the operation tips are shown. On by default.
 */
public class PreferenceStore {
    private static final String KEY_TEACHING_HINT = "teaching_hint";
    private static PreferenceStore instance;
    private final PrefStore store;

    private PreferenceStore(Context context) {
        store = new PrefStore(context.getApplicationContext());
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return store.getBoolean(KEY_TEACHING_HINT, true);
    }

    public void setEnabled(boolean enabled) {
        store.putBoolean(KEY_TEACHING_HINT, enabled);
    }
}
