package app;

import android.content.Context;

/**
 * Process-wide state set at start-up: the application context and the app's fixed names.
 */
public class AppConstants {
    public static Context context;
    public static Context appContext;
    /** Key of the self-built channel store. */
    public static String localKey = "local_channels";
    /** Page name reported when the home screen resumes. */
    public static final String PAGE_NAME = "SSHomeActivity";
}
