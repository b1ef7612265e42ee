/*
 * Forwards log calls to the xlog logger from XLogHelper as a tag-and-message line, and does
 * nothing until XLogHelper.init has built that logger.
 */
package logging.backend;

import logging.XLogHelper;

public class XLogLogger implements Logger {

  @Override
  public void log(LogLevel level, String tag, String msg, Throwable error) {
    com.elvishew.xlog.Logger xLogger = XLogHelper.getXLogger();
    if (xLogger == null) {
      return;
    }
    switch (level) {
      case VERBOSE:
        xLogger.v("tag: %s, msg: %s", tag, msg);
        break;
      case DEBUG:
        xLogger.d("tag: %s, msg: %s", tag, msg);
        break;
      case INFO:
        xLogger.i("tag: %s, msg: %s", tag, msg);
        break;
      case WARN:
        xLogger.w("tag: %s, msg: %s", tag, msg);
        break;
      case ERROR:
        // With a throwable the message is formatted first, because this overload takes a finished
        // message plus the throwable rather than format arguments.
        if (error != null) {
          xLogger.e(String.format("tag: %s, msg: %s", tag, msg), error);
        } else {
          xLogger.e("tag: %s, msg: %s", tag, msg);
        }
        break;
    }
  }



  @Override
  public String getKey() {
    // The simple class name XLogLogger is the key that LogManager.log matches to pick this
    // backend.
    return XLogLogger.class.getSimpleName();
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
