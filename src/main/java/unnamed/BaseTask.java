/*
 * Base for tasks that need only a context: execute ignores the bundle, runs doWork and reports
 * SUCCESS whenever doWork returns without throwing.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

abstract public class BaseTask implements Task {
    private String tag;

    public BaseTask() {
        // The tag is the first 10 characters of a random UUID string.
        setTag(UUID.randomUUID().toString().substring(0, 10));
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    abstract public void doWork(Context context);

    @Override
    public TaskResult execute(Context ctx, DataPack bundle) {
        doWork(ctx);
        return TaskResult.SUCCESS;
    }
}
