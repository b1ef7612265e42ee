/*
 * Five log levels, VERBOSE through ERROR, that each backend maps to its own calls.
 */
package logging.backend;

public enum LogLevel {
  VERBOSE, DEBUG, INFO, WARN, ERROR;

  LogLevel() {
  }
}
