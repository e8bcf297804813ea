package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskManager's tasks in the SDK's database, each with the type (TaskDbType.Kind) of the list it
 * is in.
 */
public class TaskDb {
    private Context context;

    public TaskDb(Context context) {
        this.context = context;
    }

    public void open() {
        MessageDatabase.getInstance(context).open();
    }

    public List<TaskManager.TaskRecord> loadByType(int type) {
        List<TaskManager.TaskRecord> records = new ArrayList<>();
        Cursor cursor = MessageDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT _id, tag, network, failures, next_run, backoff, type FROM tasks WHERE type = ?",
                new String[]{String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                TaskManager.TaskRecord record = new TaskManager.TaskRecord();
                record.setRowId(cursor.getLong(0));
                record.setTag(cursor.getString(1));
                record.setNetworkRequired(cursor.getInt(2) == 1);
                record.setFailureCount(cursor.getInt(3));
                record.setNextRunTime(cursor.getLong(4));
                record.setBackoffMs(cursor.getLong(5));
                record.setDbType(cursor.getInt(6));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public long save(TaskManager.TaskRecord record) {
        ContentValues values = new ContentValues();
        if (record.getRowId() > 0)
            values.put("_id", record.getRowId());
        values.put("tag", record.getTag());
        values.put("network", record.isNetworkRequired() ? 1 : 0);
        values.put("failures", record.getFailureCount());
        values.put("next_run", record.getNextRunTime());
        values.put("backoff", record.getBackoffMs());
        values.put("type", record.getDbType());
        return MessageDatabase.getInstance(context).getWritableDatabase().replace("tasks", null, values);
    }

    public void delete(long rowId) {
        MessageDatabase.getInstance(context).getWritableDatabase().delete("tasks", "_id = ?",
                new String[]{String.valueOf(rowId)});
    }
}
