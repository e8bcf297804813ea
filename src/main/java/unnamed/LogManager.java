/*
 * Routes log calls from static and instance entry points to a set of handlers, each with its own
 * minimum level. A lazily created single instance stays disabled until initialize receives a
 * Context. That call sets up crash reporting, enables logging and builds handlers from a raw JSON
 * resource. Message-style calls are first checked against the lowest level any handler accepts,
 * then stamped with a time and, for warnings and errors, a stack trace. Event-style calls go
 * straight to dispatch, which hands each event to every handler whose own level admits it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is Log Manager.
 *
 * This is a singleton class which delegates loggers and handlers and dispatch the log to them.
 */
public class LogManager {

    private boolean enabled;
    /**
     * Maps each registered handler to the lowest level it receives; addHandler never stores null
     * here, because a null level becomes ERROR.
     */
    private Map<LogHandler, LogLevel> handlers;
    /**
     * Lowest level across all handlers, used by log as a cheap pre-filter; it starts at ERROR, and
     * addHandler can only lower it, never raise it.
     */
    private LogLevel minLevel;
    private static LogManager instance;

    /**
     * Set once a Context-backed initialize completes, so later calls skip reporting setup and
     * handler loading.
     */
    private boolean initialized = false;

    private LogManager() {
        handlers = new HashMap<>();
        minLevel = LogLevel.ERROR;
    }

    /**
     * Calling this before initialize(Context) yields an instance with no handlers and enabled
     * false, so every log call returns without effect.
     */
    public static LogManager getInstance() {
        if (instance == null)
            initialize(null);
        return instance;
    }

    public synchronized static void initialize(Context context) {
        if (instance == null)
            instance = new LogManager();

        // A null context only creates the instance, and setup waits for the first call with a real
        // context. Reporting setup runs before start enables logging.
        if (!getInstance().initialized && context != null) {
            instance.initReporting(context);
            getInstance().start(context);
            getInstance().initialized = true;
        }
    }

    /**
     * Event-style entry points set the level and go straight to dispatch. They skip the minLevel
     * pre-filter, the timestamp and the stack trace that log adds.
     */
    public void warningEvent(LogEvent event) {
        dispatch(event.setLevel(LogLevel.WARNING));
    }

    public void logDebug(String message, LogParams params) {
        log(LogLevel.DEBUG, params, message);
    }

    public void logDebug(String format, Object... args) {
        log(LogLevel.DEBUG, null, format, args);
    }

    public void errorEvent(LogEvent event) {
        dispatch(event.setLevel(LogLevel.ERROR));
    }

    public void logInfo(String message, LogParams params) {
        log(LogLevel.INFO, params, message);
    }

    public void logInfo(String format, Object... args) {
        log(LogLevel.INFO, null, format, args);
    }

    public void fatalEvent(LogEvent event) {
        dispatch(event.setLevel(LogLevel.FATAL));
    }

    public void logWarning(String message, LogParams params) {
        log(LogLevel.WARNING, params, message);
    }

    public void logWarning(String format, Object... args) {
        log(LogLevel.WARNING, null, format, args);
    }

    public void logError(String message, LogParams params) {
        log(LogLevel.ERROR, params, message);
    }

    public void logError(String format, Object... args) {
        log(LogLevel.ERROR, null, format, args);
    }

    public static void debug(String message, LogParams params) {
        getInstance().logDebug(message, params);
    }

    public static void debug(String format, Object... args) {
        getInstance().logDebug(format, args);
    }

    public static void warning(LogEvent event) {
        getInstance().warningEvent(event);
    }

    /**
     * args are stored on the event unformatted; the params overloads pass none, so their message
     * is stored as is.
     */
    private void log(LogLevel logLevel, LogParams params, String message, Object... args) {
        if (!enabled) {
            return;
        }
        // A level whose ordinal is below every handler's level returns here, since dispatch would
        // deliver it to no handler anyway.
        if (logLevel != null && logLevel.ordinal() < minLevel.ordinal()) {
            return;
        }
        LogEvent event = new LogEvent()
                .setLevel(logLevel)
                .setMessage(message)
                .setArgs(args)
                .setParams(params)
                .setTimestamp(new Date().getTime());
        // Only ERROR and WARNING capture a stack trace; FATAL, INFO and DEBUG messages do not.
        if (logLevel == LogLevel.ERROR || logLevel == LogLevel.WARNING) {
            event.attachStackTrace();
        }
        dispatch(event);
    }

    private void initReporting(Context context) {
        // Hands the current default uncaught-exception handler to ErrorTracker before any
        // reporting is initialized.
        ErrorTracker.getInstance(context).setUncaughtHandler(Thread.getDefaultUncaughtExceptionHandler());

        // User-set DSN first, then the cached manifest DSN, then resolve from the manifest
        String dsn = PreferenceStore.getInstance(context).getString("user_sentry_report_dsn", null);
        // The DSN is looked up in order: a user-stored value, then the value cached by an earlier
        // resolveDsn, then the manifest. Null and empty both count as absent.
        if (dsn == null || dsn.isEmpty()) {
            dsn = PreferenceStore.getInstance(context).getString("user_sentry_report_manifest_dsn", null);
            if (dsn == null || dsn.isEmpty()) {
                dsn = resolveDsn(context);
            }
        }

        SentryHelper.init(context, dsn);
        ErrorTracker.init(context);
    }

    public static void info(String message, LogParams params) {
        getInstance().logInfo(message, params);
    }

    public static void info(String format, Object... args) {
        getInstance().logInfo(format, args);
    }

    public static void error(LogEvent event) {
        getInstance().errorEvent(event);
    }

    /**
     * Reads the DSN from the application meta-data; any failure, including missing meta-data, is
     * logged and leaves dsn null.
     */
    private String resolveDsn(Context context) {
        String dsn = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            dsn = ai.metaData.getString("co.ronash.pushe.cr");
        } catch (Exception e) {
            Log.e("Pushe", "Initializing Crash-Reporter failed.", e);
        }
        // An absent value is replaced by a built-in encoded value. Either way the result goes
        // through StringCodec.decode, so a manifest value is expected in encoded form.
        dsn = StringCodec.decode((dsn == null || dsn.isEmpty())
                ? "aHR0cDovLzg2ZjEyODM1ZmExNjQ0ZDliMjdiYzZiOTQ4N2YzZDYzOmY2YWNjM2U1MjUzZjRiNjg5NjlkZjVlNDgzNDE3NGZhQGNhLnB1c2hlLmNvLzUyNDg="
                : dsn);
        // Caching the decoded result lets the next initReporting skip the manifest lookup.
        PreferenceStore.getInstance(context).putString("user_sentry_report_manifest_dsn", dsn);
        return dsn;
    }

    public static void fatal(LogEvent event) {
        getInstance().fatalEvent(event);
    }

    /**
     * Returns the map's key view, which reflects later addHandler calls.
     */
    public Set<LogHandler> getHandlers() {
        return handlers.keySet();
    }

    public static void warning(String message, LogParams params) {
        getInstance().logWarning(message, params);
    }

    public static void warning(String format, Object... args) {
        getInstance().logWarning(format, args);
    }

    /**
     * Logging is enabled before handlers load; until the first handler is added, dispatch finds no
     * handlers and delivers nothing.
     */
    private synchronized void start(Context context) {
        setEnabled(true);
        readLogHandlers(context);
    }

    public static void error(String message, LogParams params) {
        getInstance().logError(message, params);
    }

    public static void error(String format, Object... args) {
        getInstance().logError(format, args);
    }

    private void readLogHandlers(Context context) {
        StringBuilder jsonText = new StringBuilder();
        try {
            // Expects a raw resource holding an object whose logHandlers array lists entries such
            // as {"logHandlerClass":"a.B","logLevel":"warning"}. Each class needs a public
            // constructor taking a Context.
            int resID = context.getResources().getIdentifier("log_handlers", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resID);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            String line;
            while ((line = reader.readLine()) != null) {
                jsonText.append(line).append('\n');
            }
            reader.close();
            String jsonString = jsonText.toString();
            if (jsonString.isEmpty())
                return;
            JSONArray array = new JSONObject(jsonString).getJSONArray("logHandlers");
            if (array == null || array.length() <= 0)
                return;

            // The try surrounds the whole loop, so one bad entry, such as an unknown class, stops
            // loading of every later entry while earlier ones stay registered.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String className = item.getString("logHandlerClass");
                String logLevel = item.getString("logLevel");
                Object useHandler = Class.forName(className).getConstructor(Context.class).newInstance(context);
                if (useHandler instanceof LogHandler) {
                    addHandler((LogHandler) useHandler, logLevel);
                } else {
                    Log.e("Pushe", className + ", used in log_handlers.json as a handler, is not a subClass of LogHandler");
                }
            }
        } catch (FileNotFoundException | UnsupportedEncodingException | JSONException
                | ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException
                | NoSuchMethodException | InvocationTargetException e) {
            Log.e("Pushe", "Exception in readAndInitHandlers() ", e);
        } catch (IOException e) {
            Log.e("Pushe", "IOException in readAndInitHandlers() ", e);
        }
    }

    /**
     * Delivers the event to each handler whose stored level ordinal is at most the event's. A
     * handler at WARNING gets WARNING events and any level with a higher ordinal.
     */
    private synchronized void dispatch(LogEvent event) {
        if (!enabled) {
            return;
        }
        for (LogHandler handler : handlers.keySet()) {
            LogLevel minLevel = handlers.get(handler);
            if (minLevel != null && minLevel.ordinal() <= event.getLevel().ordinal()) {
                handler.onLog(event);
            }
        }
    }

    public synchronized void addHandler(LogHandler handler, String logLevel) {
        LogLevel level;

        // Matching ignores case and surrounding spaces, so " Warning " maps to WARNING. Any
        // unrecognized string falls back to DEBUG, not ERROR.
        switch (logLevel.toLowerCase().trim()) {
            case "error":
                level = LogLevel.ERROR;
                break;
            case "warning":
                level = LogLevel.WARNING;
                break;
            case "info":
                level = LogLevel.INFO;
                break;
            case "debug":
                level = LogLevel.DEBUG;
                break;
            case "fatal":
                level = LogLevel.FATAL;
                break;
            default:
                level = LogLevel.DEBUG;
                break;
        }

        addHandler(handler, level);
    }

    /**
     * Adding the same handler again replaces its level. The global minLevel is lowered when needed
     * but is never raised back.
     */
    public synchronized void addHandler(LogHandler handler, LogLevel minLevel) {
        if (minLevel == null) {
            minLevel = LogLevel.ERROR;
        }
        if (minLevel.ordinal() < this.minLevel.ordinal()) {
            this.minLevel = minLevel;
        }
        handlers.put(handler, minLevel);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
