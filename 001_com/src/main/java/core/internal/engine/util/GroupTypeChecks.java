package core.internal.engine.util;

import android.content.Context;

/**
 * The TV SDK's application context, set before its plug-in checks run.
 */
public class GroupTypeChecks {
    public static volatile Context context;

    public static void init(Context context) {
        GroupTypeChecks.context = context.getApplicationContext();
    }
}
