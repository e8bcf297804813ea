package unnamed;

import android.content.Context;

@JobSettings(interval = 86400000L, persisted = true, requiresNetwork = true)
@TaskMarker
public class FlushDbTask implements Task {

    @Override
    public TaskResult execute(Context context, DataPack bundle) {
        LogManager.debug("FlushDB task is running...");
        SendManager.getInstance(context).flushAll(true);
        return TaskResult.SUCCESS;
    }
}
