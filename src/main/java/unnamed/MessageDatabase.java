/*
 * One SQLite file with three tables, all created the first time the database is opened; this class
 * reads and writes only the messages table. Each row is keyed by message id and holds the payload
 * as JSON text. insert stores a row, contains and getMessage look one up by id, and deleteMessage
 * removes it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;

/**
 * The SDK's SQLite database: upstream messages sent and not yet acknowledged (this class), the
 * batched reports of SendStore and the tasks of TaskDb.
 */
public class MessageDatabase extends SQLiteOpenHelper {
    private static MessageDatabase instance;

    private MessageDatabase(Context context) {
        // onCreate runs only when the file does not exist yet, so table changes reach existing
        // installs only through a higher version and onUpgrade.
        super(context, "push_messages.db", null, 1);
    }

    public static synchronized MessageDatabase getInstance(Context context) {
        if (instance == null)
            instance = new MessageDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msg_id is the primary key, so a second insert with the same id fails;
        // SQLiteDatabase.insert then returns -1 instead of throwing.
        db.execSQL("CREATE TABLE messages (msg_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE send_store (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                + " data TEXT NOT NULL, is_pack INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, network INTEGER,"
                + " failures INTEGER, next_run INTEGER, backoff INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Opening early runs onCreate on first use, so later calls find the tables ready.
        getWritableDatabase();
    }

    public boolean contains(String messageId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT 1 FROM messages WHERE msg_id = ?", new String[]{messageId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public long insert(UpstreamMessage message) {
        return insert(message.toPayload(), message.getId());
    }

    public long insert(DataPack pack, String messageId) {
        ContentValues values = new ContentValues();
        values.put("msg_id", messageId);
        values.put("data", pack.toJson());
        return getWritableDatabase().insert("messages", null, values);
    }

    public DataPack getMessage(String messageId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT data FROM messages WHERE msg_id = ?", new String[]{messageId});
        try {
            // Stored text that doesn't parse as a pack gives null, the same as a missing row.
            return cursor.moveToFirst() ? DataPack.parse(cursor.getString(0)) : null;
        } catch (JSONException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    public int deleteMessage(String messageId) {
        // Returns the number of rows deleted: 0 or 1, since msg_id is the key.
        return getWritableDatabase().delete("messages", "msg_id = ?", new String[]{messageId});
    }
}
