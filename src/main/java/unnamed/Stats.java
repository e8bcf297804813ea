package unnamed;

import android.content.Context;

/**
 * Counters of sent and received messages, kept in the SDK's preferences.
 */
public class Stats {

    public static synchronized void increment(Context context, String key) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        prefs.putInt(key, prefs.getInt(key, 0) + 1);
    }
}
