/*
 * Schedules, cancels and checks jobs by tag; EventBus keeps one job per tag.
 */
package unnamed;

import android.content.Context;

public interface JobScheduler {
    void schedule(Context context, String tag, JobConfig config);

    void cancel(Context context, String tag);

    boolean isScheduled(Context context, String tag);
}
