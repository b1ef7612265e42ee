/*
 * Thin wrapper over one SharedPreferences file opened at construction. Reads take a default, and
 * each put or clear commits a single edit with apply, which updates memory at once and writes to
 * disk in the background.
 */
package app.live.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file; every write is applied at once.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        // The default name is the package name plus "_preferences", the same file name that
        // PreferenceManager's default preferences use.
        this(context, context.getPackageName() + "_preferences");
    }

    public PrefStore(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public PrefStore(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null; use isSet to tell a missing key from a
        // stored empty one.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean isSet(String key) {
        return prefs.contains(key);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
