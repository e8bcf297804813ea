/*
 * Setters return this so calls can chain, as in new LogEvent().setMessage(...). toString builds
 * the text in three steps: it formats the message with its args, then appends the params, then the
 * stack trace.
 */
package unnamed;

import android.util.Log;

/**
 * One log record: level, message with its format arguments, params, time and, for some levels,
 * the stack where it was logged.
 */
public class LogEvent {
    private LogLevel level;
    private String message;
    private Object[] args;
    private LogParams params;
    private long timestamp;
    private Throwable stackTrace;

    public LogEvent setLevel(LogLevel level) {
        this.level = level;
        return this;
    }

    public LogEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public LogEvent setArgs(Object[] args) {
        this.args = args;
        return this;
    }

    public LogEvent setParams(LogParams params) {
        this.params = params;
        return this;
    }

    public LogEvent setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public void attachStackTrace() {
        // The Throwable is only created, never thrown, so its stack records the code that called
        // this method.
        stackTrace = new Throwable();
    }

    public LogLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // The message is used as a format only when args are present, so a lone "%" without args
        // prints as is. Example: "sent %d" with args {3} gives "sent 3"; a null message prints
        // "null".
        String text = message != null && args != null && args.length > 0
                ? String.format(message, args) : String.valueOf(message);
        if (params != null)
            text += " " + params;
        if (stackTrace != null)
            text += "\n" + Log.getStackTraceString(stackTrace);
        return text;
    }
}
