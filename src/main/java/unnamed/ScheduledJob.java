package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

/**
 * Tries again the topic subscriptions or unsubscriptions that failed; its data holds the action
 * and the topic names as TopicSubscriber wrote them.
 */
@JobSettings(persisted = true, requiresNetwork = true)
public class ScheduledJob implements Task {

    @Override
    public TaskResult execute(Context context, DataPack bundle) {
        TopicSubscriber subscriber = new TopicSubscriber(context);
        String action = bundle.getString(Constants.a(""));
        String topics = bundle.getString(Constants.a(""));
        if (subscriber.applyTopicChange(action, subscriber.parseTopics(topics)).isEmpty())
            return TaskResult.SUCCESS;
        return TaskResult.RESCHEDULE;
    }
}
