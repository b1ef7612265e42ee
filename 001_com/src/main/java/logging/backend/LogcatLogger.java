/*
 * Maps each LogLevel to the matching android.util.Log call and passes the throwable along.
 * isEnabled returns false, so LogManager skips this backend, and its key also differs from the one
 * LogManager forwards to.
 */
package logging.backend;

import android.util.Log;

public class LogcatLogger implements Logger {
    @Override
    public void log(LogLevel level, String tag, String msg, Throwable error) {
        switch (level) {
            case VERBOSE:
                Log.v(tag, msg, error);
                break;
            case DEBUG:
                Log.d(tag, msg, error);
                break;
            case INFO:
                Log.i(tag, msg, error);
                break;
            case WARN:
                Log.w(tag, msg, error);
                break;
            case ERROR:
                Log.e(tag, msg, error);
                break;
        }

    }


    @Override
    public String getKey() {
        return LogcatLogger.class.getSimpleName();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
