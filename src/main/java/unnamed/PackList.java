/*
 * Backed by one list of mixed entries, so the typed getters cast. getPack on a string entry throws
 * ClassCastException, and getString on a pack entry does the same. toJSONArray converts each entry
 * with DataPack.toJsonValue, and toString returns that JSON text.
 */
package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of packs and strings that writes JSON.
 */
public class PackList {
    private List<Object> items = new ArrayList<>();

    /**
     * Package-private and untyped, so any value can go in; it is still converted through
     * DataPack.toJsonValue.
     */
    void addValue(Object value) {
        items.add(value);
    }

    public void add(DataPack pack) {
        items.add(pack);
    }

    public void add(int index, DataPack pack) {
        // index must lie from 0 to size(); later entries move one place up.
        items.add(index, pack);
    }

    public void addPack(DataPack pack) {
        add(pack);
    }

    public void addString(String value) {
        items.add(value);
    }

    public DataPack get(int index) {
        return getPack(index);
    }

    public DataPack getPack(int index) {
        // Throws if the entry at index is not a DataPack, or if the index is out of range.
        return (DataPack) items.get(index);
    }

    public String getString(int index) {
        return (String) items.get(index);
    }

    public int size() {
        return items.size();
    }

    JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (Object item : items)
            array.put(DataPack.toJsonValue(item));
        return array;
    }

    public String toJson() {
        return toJSONArray().toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
