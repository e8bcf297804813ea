/*
 * Maps each level to a logcat priority and writes the event's text under a fixed tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * A log sink, created by LogManager from res/raw/log_handlers: writes each event to logcat.
 */
public class LogHandler {

    public LogHandler(Context context) {
    }

    public void onLog(LogEvent event) {
        int priority;
        switch (event.getLevel()) {
            case DEBUG:
                priority = Log.DEBUG;
                break;
            case INFO:
                priority = Log.INFO;
                break;
            case WARNING:
                priority = Log.WARN;
                break;
            // FATAL, and ERROR, both land here at logcat's error priority.
            default:
                priority = Log.ERROR;
                break;
        }
        Log.println(priority, "Pushe", event.toString());
    }
}
