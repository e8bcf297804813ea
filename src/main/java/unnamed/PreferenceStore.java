package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

/**
 * The SDK's key-value settings, kept in SharedPreferences; packs are stored as their JSON.
 */
public class PreferenceStore {
    private SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public DataPack getPack(String key, DataPack defaultValue) {
        String json = prefs.getString(key, null);
        if (json == null)
            return defaultValue;
        try {
            return DataPack.parse(json);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public void putPack(String key, DataPack value) {
        prefs.edit().putString(key, value.toJson()).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
