/*
 * Keeps a fallback task queue both in memory and in a TaskDb. Each record waits in a network or
 * non-network list until it is due; it then moves to a pending list, and a runner service is
 * started with its tag. checkTasks drives the queue: it is throttled to one run per 500 ms,
 * dispatches due non-network records every time and network records only when connected, and keeps
 * a fifteen-minute repeating alarm while any record waits. After a task runs, its record's
 * restart, reschedule or fail moves it from pending back into a waiting list with a new run time.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "SynchronizeOnNonFinalField", "NullableProblems"})
public class TaskManager {
    // Set once by getInstance; TaskRecord methods reach the manager through this field, so
    // getInstance must run before they are called.
    static volatile private TaskManager instance = null;
    // These two lists hold records waiting for their next run time, split by whether they need a
    // network; count covers only these two.
    private TaskList networkTasks;
    private TaskList nonNetworkTasks;
    // Records already dispatched to the runner service; getTask looks only here.
    private TaskList pendingTasks;
    private Context context;
    private AlarmManager alarmManager;
    // Non-null while the alarm is set; scheduleAlarm and cancelAlarm check it so neither acts
    // twice.
    private PendingIntent pendingIntent;
    private long lastRunTime;
    private TaskDb taskDb;

    private TaskManager(Context ctx) {
        this.context = ctx;
        loadTasks();
    }

    // Double-checked locking on the volatile field; only the context from the first call is kept.
    public static TaskManager getInstance(Context context) {
        if (instance == null)
            synchronized (TaskManager.class) {
                if (instance == null)
                    instance = new TaskManager(context);
            }
        return instance;
    }


    // Saves the whole pending list, which also stores a fresh row id on each record.
    private synchronized void enqueuePending(TaskRecord taskRecord) {
        taskRecord.setDbType(TaskDbType.Kind.DB_TASK_TYPE_PENDING.getValue());
        pendingTasks.add(taskRecord);
        pendingTasks.saveAll();
    }

    // The list is keyed by tag, so a record with an existing tag replaces the old one; with
    // persist false, nothing is written here.
    private synchronized void enqueue(TaskRecord rec, boolean persist) {
        if (rec.isNetworkRequired()) {
            rec.setDbType(TaskDbType.Kind.DB_TASK_TYPE_NETWORK.getValue());
            networkTasks.add(rec);
            if (persist)
                networkTasks.saveAll();
        } else {
            rec.setDbType(TaskDbType.Kind.DB_TASK_TYPE_NONE_NETWORK.getValue());
            nonNetworkTasks.add(rec);
            if (persist)
                nonNetworkTasks.saveAll();
        }
    }

    // Due records are collected first and moved afterwards, because removing from the map while
    // iterating its values would throw ConcurrentModificationException.
    private synchronized void dispatchDueTasks(TaskList tasks) {
        long currentTimeMs = new Date().getTime();
        List<TaskRecord> runTasks = new ArrayList<>();

        for (TaskRecord record : tasks) {
            if (record.getNextRunTime() <= currentTimeMs) {
                runTasks.add(record);
            }
        }

        for (TaskRecord record : runTasks) {
            // Passing false skips saving the source list, but its remove still deletes the
            // record's row; checkTasks saves the list after this returns.
            removeTask(record, false);
            enqueuePending(record);

            Intent intent = new Intent(context, FallbackGcmTaskRunner.class);
            intent.setAction("co.ronash.pushe.ACTION_TASK_READY");
            intent.putExtra("task_tag", record.getTag());

            // The intent carries the tag, which getTask resolves against the pending list.
            context.startService(intent);
        }
    }

    private synchronized void removePending(TaskRecord taskRecord) {
        pendingTasks.remove(taskRecord);
        pendingTasks.saveAll();
    }

    private synchronized void removeTask(TaskRecord record, boolean persist) {
        if (record.isNetworkRequired()) {
            networkTasks.remove(record);
            if (persist)
                networkTasks.saveAll();
        } else {
            nonNetworkTasks.remove(record);
            if (persist)
                nonNetworkTasks.saveAll();
        }
    }

    private boolean isNetworkAvailable() {
        // without the permission the state can't be checked, so the network is assumed available
        if (!PermissionChecker.hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE))
            return true;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is neither connected nor connecting, counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void scheduleAlarm() {
        // The alarm is already set; a repeating alarm needs setting only once.
        if (pendingIntent != null) {
            return;
        }

        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, FallbackGcmNetworkManagerReceiver.class);
        intent.setAction("co.ronash.pushe.CHECK_TASKS");

        pendingIntent = PendingIntent.getBroadcast(context,
                51729,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // An inexact, non-waking alarm that repeats every fifteen minutes on the elapsed-realtime
        // clock and broadcasts to FallbackGcmNetworkManagerReceiver.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pendingIntent);
    }

    private void cancelAlarm() {
        if (pendingIntent == null) {
            return;
        }

        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // Cleared so that the next scheduleAlarm sets the alarm again.
        pendingIntent = null;
    }

    public synchronized TaskRecord getTask(String taskTag) {
        // noinspection ConstantConditions
        return pendingTasks.findTask(taskTag);
    }

    // Replaces all three in-memory lists with rows read by db type, so anything unsaved is
    // dropped. On first use it also creates taskDb, which TaskList's save and delete need.
    public void loadTasks() {
        if (taskDb == null)
            taskDb = new TaskDb(context);

        taskDb.open();

        networkTasks = new TaskList(taskDb.loadByType(TaskDbType.Kind.DB_TASK_TYPE_NETWORK.getValue()));
        nonNetworkTasks = new TaskList(taskDb.loadByType(TaskDbType.Kind.DB_TASK_TYPE_NONE_NETWORK.getValue()));
        pendingTasks = new TaskList(taskDb.loadByType(TaskDbType.Kind.DB_TASK_TYPE_PENDING.getValue()));
    }

    public synchronized void checkTasks() {
        long now = new Date().getTime();

        // A call within 500 ms of the last run does nothing; for example, a call at 1,000,300
        // after a run at 1,000,000 returns at once.
        if (now - lastRunTime < 500)
            return;

        lastRunTime = now;

        // dispatch non network tasks
        dispatchDueTasks(nonNetworkTasks);
        // Saves the records left after the due ones were moved out.
        nonNetworkTasks.saveAll();

        // Network tasks stay queued until a later check finds a connection.
        if (isNetworkAvailable()) {
            dispatchDueTasks(networkTasks);
            networkTasks.saveAll();
        }

        // The alarm keeps checks coming while any record waits and is cancelled once both lists
        // are empty.
        if (count() > 0) {
            scheduleAlarm();
        } else {
            cancelAlarm();
        }
    }

    public int count() {
        return networkTasks.size() + nonNetworkTasks.size();
    }

    // The scheduling state of one task, stored by TaskDb; restart, reschedule and fail each take
    // the record out of the pending list and may put it back into a waiting list.
    public static class TaskRecord {
        private String tag;
        private boolean networkRequired;
        private int failureCount;
        private long nextRunTime;
        private long backoffMs;
        private boolean active;
        private long rowId;
        private int dbType;

        /**
         * Clearing the failures makes computeNextRun use backoffMs; an inactive record is only
         * dropped from pending.
         */
        public void restart() {
            TaskManager.instance.removePending(this);
            failureCount = 0;

            if (active) {
                computeNextRun();
                TaskManager.instance.enqueue(this, true);
            }
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setNetworkRequired(boolean networkRequired) {
            this.networkRequired = networkRequired;
        }

        public void setFailureCount(int failureCount) {
            this.failureCount = failureCount;
        }

        public void setNextRunTime(long nextRunTime) {
            this.nextRunTime = nextRunTime;
        }

        /**
         * Like restart, but it keeps failureCount, so a record that has failed before gets the
         * exponential delay again.
         */
        public void reschedule() {
            TaskManager.instance.removePending(this);

            if (active) {
                computeNextRun();
                TaskManager.instance.enqueue(this, true);
            }
        }

        public void deactivate(boolean sendBroadcast) {
            // This only stops later restart and reschedule calls from re-queuing the record; fail
            // still re-queues it.
            active = false;
        }

        public void setDbType(int dbType) {
            this.dbType = dbType;
        }

        public void setBackoffMs(long backoffMs) {
            this.backoffMs = backoffMs;
        }

        /**
         * Re-queues even an inactive record and makes sure the alarm is set, so the retry gets
         * checked.
         */
        public void fail() {
            TaskManager.instance.removePending(this);

            incrementFailures();
            computeNextRun();

            TaskManager.instance.enqueue(this, true);

            TaskManager.instance.scheduleAlarm();
        }

        public void setRowId(long rowId) {
            this.rowId = rowId;
        }

        public String getTag() {
            return tag;
        }

        public boolean isNetworkRequired() {
            return networkRequired;
        }

        public long getNextRunTime() {
            return nextRunTime;
        }

        public int getFailureCount() {
            return failureCount;
        }

        public long getBackoffMs() {
            return backoffMs;
        }

        public boolean isActive() {
            return active;
        }

        public void computeNextRun() {
            if (failureCount == 0) {
                nextRunTime = new Date().getTime() + backoffMs;
            } else {
                // Each failure state adds 2 seconds plus 2^failureCount seconds: 3 failures give
                // now + 10,000 ms, and the cap of 10 gives at most now + 1,026,000 ms.
                nextRunTime = new Date().getTime() + 2000L + (int) Math.pow(2, failureCount) * 1000;
            }
        }

        public void incrementFailures() {
            // Capped at 10 so the delay stops growing.
            if (failureCount < 10) {
                failureCount++;
            }
        }

        public long getRowId() {
            return rowId;
        }

        public int getDbType() {
            return dbType;
        }
    }

    // A tag-keyed collection that uses the outer TaskDb, so taskDb must be set before saveAll or
    // remove is called.
    class TaskList implements Iterable<TaskRecord> {
        private Map<String, TaskRecord> tasks = new HashMap<>();

        public TaskList(List<TaskRecord> taskRecords) {
            if (taskRecords != null)
                for (int i = 0; i < taskRecords.size(); i++) {
                    add(taskRecords.get(i));
                }
        }

        public TaskRecord findTask(String tag) {
            return tasks.get(tag);
        }

        /**
         * Writes every record, changed or not, and keeps the row id each save returns.
         */
        public void saveAll() {
            for (TaskRecord task : tasks.values())
                task.setRowId(taskDb.save(task));
        }

        public void add(TaskRecord taskRecord) {
            tasks.put(taskRecord.getTag(), taskRecord);
        }

        public int size() {
            return tasks.size();
        }

        /**
         * Deletes the row whose id the record holds from its last save or load.
         */
        public void remove(TaskRecord record) {
            tasks.remove(record.getTag());
            taskDb.delete(record.getRowId());
        }

        @Override
        public Iterator<TaskRecord> iterator() {
            return tasks.values().iterator();
        }
    }
}
