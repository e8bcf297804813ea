/*
 * A daily, persisted task that needs a network; it flushes everything held by SendManager and
 * reports success.
 */
package unnamed;

import android.app.AlarmManager;
import android.content.Context;

@JobSettings(interval = AlarmManager.INTERVAL_DAY, persisted = true, requiresNetwork = true)
@TaskMarker
public class FlushDbTask implements Task {

    @Override
    public TaskResult execute(Context context, DataPack bundle) {
        LogManager.debug("FlushDB task is running...");
        SendManager.getInstance(context).flushAll(true);
        return TaskResult.SUCCESS;
    }
}
