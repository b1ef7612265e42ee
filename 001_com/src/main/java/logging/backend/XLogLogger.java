package logging.backend;

import logging.XLogHelper;

import e.c.a.d_2;

public class XLogLogger implements Logger {

  @Override
  public void log(LogLevel level, String tag, String msg, Throwable error) {
    d_2 xLogger = XLogHelper.getXLogger();
    if (xLogger == null) {
      return;
    }
    switch (level) {
      case VERBOSE:
        xLogger.g("tag: %s, msg: %s", tag, msg);
        break;
      case DEBUG:
        xLogger.a("tag: %s, msg: %s", tag, msg);
        break;
      case INFO:
        xLogger.d("tag: %s, msg: %s", tag, msg);
        break;
      case WARN:
        xLogger.h("tag: %s, msg: %s", tag, msg);
        break;
      case ERROR:
        xLogger.b("tag: %s, msg: %s", tag, msg);
        break;
    }
  }



  @Override
  public String getKey() {
    return XLogLogger.class.getSimpleName();
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
