/*
 * Passes a tag and message to the LogManager singleton at INFO or ERROR level; no other levels are
 * offered here.
 */
package core.logger.base.util;

import logging.LogManager;
import logging.backend.LogLevel;

/**
 * Static shortcuts to the app's loggers (LogManager).
 */
public class AppLog {
    public static void info(String tag, String msg) {
        LogManager.getInstance().log(LogLevel.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        LogManager.getInstance().log(LogLevel.ERROR, tag, msg);
    }
}
