package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports waiting to be sent in a batch, by type, in the SDK's database. Keeps the total size of
 * what it holds in the preference "_$_sch_total_size", which SendManager reads and resets.
 */
public class SendStore {
    private Context context;

    public SendStore(Context context) {
        this.context = context;
    }

    private long insert(String type, String data, boolean isPack) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        values.put("is_pack", isPack ? 1 : 0);
        long id = MessageDatabase.getInstance(context).getWritableDatabase().insert("send_store", null, values);
        if (id > 0) {
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            prefs.putInt("_$_sch_total_size", prefs.getInt("_$_sch_total_size", 0) + data.getBytes().length);
        }
        return id;
    }

    public long insertString(String data, String type) {
        return insert(type, data, false);
    }

    public long insertPack(DataPack pack, String type) {
        return insert(type, pack.toJson(), true);
    }

    public void insertList(PackList list, String type) {
        for (int i = 0; i < list.size(); i++) {
            try {
                insertPack(list.getPack(i), type);
            } catch (ClassCastException e) {
                insertString(list.getString(i), type);
            }
        }
    }

    public Map<String, PackList> loadAll() {
        Map<String, PackList> lists = new LinkedHashMap<>();
        Cursor cursor = MessageDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT type, data, is_pack FROM send_store ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                if (!lists.containsKey(type))
                    lists.put(type, new PackList());
                try {
                    if (cursor.getInt(2) == 1)
                        lists.get(type).addPack(DataPack.parse(cursor.getString(1)));
                    else
                        lists.get(type).addString(cursor.getString(1));
                } catch (JSONException e) {
                    LogManager.warning("Invalid pack in send store", e);
                }
            }
        } finally {
            cursor.close();
        }
        return lists;
    }

    public void clear() {
        MessageDatabase.getInstance(context).getWritableDatabase().delete("send_store", null, null);
    }
}
