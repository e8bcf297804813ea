/*
 * Holds values as plain Java objects in insertion order, and the typed getters convert them on
 * read. toJson walks nested packs and PackLists recursively into org.json objects. parse and
 * fromJsonValue go the other way: JSONObject becomes DataPack, JSONArray becomes PackList and JSON
 * null becomes null. Because toString returns JSON, String.valueOf of a nested pack gives its JSON
 * text.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered map of strings, numbers, booleans, packs and lists that reads and writes JSON.
 */
public class DataPack extends LinkedHashMap<String, Object> {

    public DataPack() {
    }

    public DataPack(DataPack copyFrom) {
        // A shallow copy: nested packs and lists are shared with the source.
        super(copyFrom);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putPack(String key, DataPack value) {
        put(key, value);
    }

    public void putList(String key, PackList value) {
        put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        // Any value type becomes text, so 5 gives "5". Only a missing key or a stored null gives
        // the default.
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = get(key);
        // Numbers are truncated, so 2.9 gives 2. Text is parsed, so "12" gives 12, while a missing
        // key becomes parseInt("null") and throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    public int getInt(String key, int defaultValue) {
        // Only absence falls back to the default; a present value that is not a number still
        // throws.
        return get(key) == null ? defaultValue : getInt(key);
    }

    public long getLong(String key) {
        // Works only on Numbers: a missing key throws NullPointerException and a string throws
        // ClassCastException. Use getAsLong to also accept digit strings.
        return ((Number) get(key)).longValue();
    }

    public long getAsLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value == null)
            return defaultValue;
        // Text goes through Boolean.parseBoolean, so only "true" in any letter case gives true;
        // "1" and "yes" give false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public DataPack getPack(String key) {
        // An unchecked cast: a missing key gives null, and a value of another type throws
        // ClassCastException.
        return (DataPack) get(key);
    }

    public PackList getList(String key) {
        return (PackList) get(key);
    }

    public PackList getList(String key, PackList defaultValue) {
        Object value = get(key);
        // A present value that is not a PackList throws ClassCastException instead of returning
        // the default.
        return value == null ? defaultValue : (PackList) value;
    }

    public String toJson() {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        return toJson();
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : entrySet())
                json.put(entry.getKey(), toJsonValue(entry.getValue()));
        } catch (JSONException e) {
            // org.json rejects NaN and infinite doubles with JSONException; it is rethrown
            // unchecked, so toJson needs no throws clause.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static Object toJsonValue(Object value) {
        if (value == null)
            return JSONObject.NULL;
        if (value instanceof DataPack)
            return ((DataPack) value).toJSONObject();
        if (value instanceof PackList)
            return ((PackList) value).toJSONArray();
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }

    static Object fromJsonValue(Object value) throws JSONException {
        // JSONObject.NULL is a single sentinel, so it is compared by identity.
        if (value == JSONObject.NULL)
            return null;
        if (value instanceof JSONObject)
            return fromJSONObject((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            PackList list = new PackList();
            for (int i = 0; i < array.length(); i++)
                list.addValue(fromJsonValue(array.get(i)));
            return list;
        }
        return value;
    }

    static DataPack fromJSONObject(JSONObject json) throws JSONException {
        DataPack pack = new DataPack();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            pack.put(key, fromJsonValue(json.get(key)));
        }
        return pack;
    }

    public static DataPack parse(String json) throws JSONException {
        // The input must be a JSON object; a top-level array or malformed text throws
        // JSONException.
        return fromJSONObject(new JSONObject(json));
    }
}
