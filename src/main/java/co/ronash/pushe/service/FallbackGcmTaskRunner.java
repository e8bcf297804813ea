/*
 * Background worker that handles one scheduled task per intent. It runs on the IntentService
 * worker thread, so the task may block.
 */
package co.ronash.pushe.service;

import android.app.IntentService;
import android.content.Intent;

import unnamed.EventBus;
import unnamed.TaskManager;
import unnamed.TaskResult;

/**
 * Runs the task TaskManager found due, named by the intent's task tag, then hands its record
 * back to TaskManager: run again later, retried after a failure, or dropped.
 */
public class FallbackGcmTaskRunner extends IntentService {

    public FallbackGcmTaskRunner() {
        super("FallbackGcmTaskRunner");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String tag = intent.getStringExtra("task_tag");
        // The task runs before its record is looked up, so a task with no record still runs once
        // and its result is dropped.
        TaskResult result = EventBus.getInstance(this).runTask(tag);
        TaskManager.TaskRecord record = TaskManager.getInstance(this).getTask(tag);
        if (record == null)
            return;
        // SUCCESS only restarts the record and RESCHEDULE only marks a failure. FAIL deactivates
        // first and then restarts, in that order.
        switch (result) {
            case SUCCESS:
                record.restart();
                break;
            case RESCHEDULE:
                record.fail();
                break;
            case FAIL:
                record.deactivate(false);
                record.restart();
                break;
        }
    }
}
