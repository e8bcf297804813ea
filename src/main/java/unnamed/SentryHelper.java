package unnamed;

import android.content.Context;

/**
 * Holds the crash-report DSN; crash reports are sent only while one is set.
 */
public class SentryHelper {
    private static String dsn;

    public static void init(Context context, String dsn) {
        SentryHelper.dsn = dsn;
    }

    static boolean isEnabled() {
        return dsn != null && !dsn.isEmpty();
    }
}
