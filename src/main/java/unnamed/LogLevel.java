/*
 * LogHandler maps ERROR and FATAL alike to logcat's error priority.
 */
package unnamed;

/**
 * Log levels in order of severity: ordinal() grows with it.
 */
public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
