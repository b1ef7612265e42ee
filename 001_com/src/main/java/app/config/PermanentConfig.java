/*
 * Singleton holding one preference store named "PERMANENT_DATA", opened by init.
 */
package app.config;

import android.content.Context;

import app.live.ui.PrefStore;

public class PermanentConfig {
    public static PermanentConfig instance = new PermanentConfig();
    public PrefStore store;

    public static PermanentConfig getInstance() {
        return instance;
    }

    /**
     * Creates the store once; the string argument is not read, and later calls keep the first
     * store.
     */
    public void init(Context context, String str) {
        if (this.store == null) {
            this.store = new PrefStore(context, "PERMANENT_DATA");
        }
    }
}
