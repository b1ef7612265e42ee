/*
 * Contract for a log backend: a log call, an identifying key and an enabled switch.
 */
package logging.backend;

public interface Logger {
  void log(LogLevel level, String tag, String msg, Throwable error);

  String getKey();

  boolean isEnabled();
}
