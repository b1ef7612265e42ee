/*
 * Holds loggers in a concurrent map keyed by each logger's getKey and passes log calls on to them.
 * registerDefaultLoggers adds the logcat and xlog backends. log, however, forwards only to an
 * enabled logger keyed XLogLogger, passes no throwable and swallows anything that logger throws.
 */
package logging;

import android.text.TextUtils;

import logging.backend.LogLevel;
import logging.backend.LogcatLogger;
import logging.backend.Logger;
import logging.backend.XLogLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogManager {
  public final Map<String, Logger> loggers = new ConcurrentHashMap<>();

  public LogManager() {
  }

  public static class SingletonHolder {
    public static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
      return INSTANCE;
    }
  }

  public static LogManager getInstance() {
    return SingletonHolder.getInstance();
  }

  public void clear() {
    loggers.clear();
  }

  public void registerDefaultLoggers() {
    addLogger(new LogcatLogger());
    addLogger(new XLogLogger());
  }

  public void addLogger(Logger logger) {
    if (logger == null) {
      return;
    }
    // A logger whose key is already present replaces the earlier one.
    loggers.put(logger.getKey(), logger);
  }

  public void release() {
    // Drops every logger, so later log calls do nothing until loggers are added again.
    clear();
    XLogHelper.warmUp();
  }

  public void log(LogLevel logLevel, String tag, String msg) {
    for (Logger logger : loggers.values()) {
      if (!logger.isEnabled()) {
        continue;
      }
      if (TextUtils.equals("XLogLogger", logger.getKey())) {
        try {
          logger.log(logLevel, tag, msg, null);
        } catch (Throwable e) {
        }
      }
    }
  }
}
