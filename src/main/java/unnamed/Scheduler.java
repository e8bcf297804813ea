package unnamed;

import android.content.Context;

/**
 * Repeats the handling of a message type at the interval the server asked for.
 */
public class Scheduler {
    private static Scheduler instance;

    public static synchronized Scheduler getInstance() {
        if (instance == null)
            instance = new Scheduler();
        return instance;
    }

    public void schedule(Context context, ScheduleKind kind, long intervalMs) {
        DataPack data = new DataPack();
        data.putString("kind", kind.name());
        EventBus.getInstance(context).schedule(tagOf(kind), KindTask.class, data,
                new JobConfig.Builder().setInterval(intervalMs).build());
    }

    public void cancel(Context context, ScheduleKind kind) {
        EventBus.getInstance(context).cancel(tagOf(kind));
    }

    private String tagOf(ScheduleKind kind) {
        return KindTask.class.getName() + "#" + kind.name();
    }

    /**
     * Handles an empty message of the kind's type, as if the server had just sent it.
     */
    public static class KindTask implements Task {
        @Override
        public TaskResult execute(Context context, DataPack bundle) {
            Message.MessageType type = ScheduleKind.valueOf(bundle.getString("kind")).getType();
            type.getHandler().create(context).handle(type.getParser().parse(new DataPack()));
            return TaskResult.SUCCESS;
        }
    }
}
