/*
 * Installs one shared handler as the process-wide default for uncaught exceptions. When
 * SentryHelper reports logging as enabled, it logs a FATAL event with the thread name and stack
 * trace. It then hands the exception to the handler given through setUncaughtHandler. init and
 * refresh change nothing if this handler is already the default.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Reports uncaught exceptions as FATAL log events, then passes them on to the handler that was
 * installed before it.
 */
public class ErrorTracker implements Thread.UncaughtExceptionHandler {
    private static ErrorTracker instance;
    /**
     * The handler called after logging; while it is null, nothing runs after the log.
     */
    private Thread.UncaughtExceptionHandler uncaughtHandler;

    public static synchronized ErrorTracker getInstance(Context context) {
        if (instance == null)
            instance = new ErrorTracker();
        return instance;
    }

    public void setUncaughtHandler(Thread.UncaughtExceptionHandler handler) {
        // Refusing itself keeps uncaughtException from calling itself without end.
        if (handler != this)
            uncaughtHandler = handler;
    }

    public static void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != getInstance(context))
            Thread.setDefaultUncaughtExceptionHandler(getInstance(context));
    }

    public static void refresh(Context context) {
        init(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (SentryHelper.isEnabled())
            LogManager.fatal(new LogEvent().setMessage("Uncaught exception in thread "
                    + thread.getName() + "\n" + Log.getStackTraceString(e)));
        if (uncaughtHandler != null)
            uncaughtHandler.uncaughtException(thread, e);
    }
}
