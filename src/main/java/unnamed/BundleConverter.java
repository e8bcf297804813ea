/*
 * Turns a DataPack into a Bundle of strings and back again. On the way in, string values that look
 * like JSON objects or arrays become nested packs or lists.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Converts between the Bundle of a GCM message, whose values are strings, and a DataPack.
 */
public class BundleConverter {

    public static Bundle toBundle(DataPack pack) {
        Bundle bundle = new Bundle();
        // Every value becomes text through DataPack.getString, so a nested pack arrives as its
        // JSON.
        for (String key : pack.keySet())
            bundle.putString(key, pack.getString(key));
        return bundle;
    }

    public static DataPack toDataPack(Bundle bundle) {
        DataPack pack = new DataPack();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only text starting with { or [ is tried, so a value like "42" stays a string.
            if (value instanceof String && (((String) value).startsWith("{") || ((String) value).startsWith("["))) {
                try {
                    // For example, the text {"a":1} becomes a DataPack whose key a holds 1.
                    value = DataPack.fromJsonValue(new JSONTokener((String) value).nextValue());
                } catch (JSONException e) {
                    // not JSON after all: kept as the string it is
                }
            }
            pack.put(key, value);
        }
        return pack;
    }
}
