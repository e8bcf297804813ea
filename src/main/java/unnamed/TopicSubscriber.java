package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes and Unsubscribes the user from requested topics
 */
public class TopicSubscriber implements ReceiveTask {
    private Context context;

    public TopicSubscriber(Context context) {
        this.context = context;
    }

    /**
     * Joins a list of topic names to a single ';'-separated string
     *
     * @param topics list of topics
     * @return string of topic names
     */
    public String joinTopicNames(List<TopicRequest> topics) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < topics.size(); i++) {
            if (i != 0)
                builder.append(';');
            builder.append(topics.get(i).getTopic());
        }
        return builder.toString();
    }

    /**
     * Creates a list of TopicRequests from topic names
     *
     * @param topicNames string of topic names
     * @return new TopicRequests
     */
    public List<TopicRequest> parseTopics(String topicNames) {
        List<TopicRequest> topics = new ArrayList<>();
        String[] names = topicNames.split(";");
        for (int i = 0; i < names.length; i++) {
            topics.add(new TopicRequest(names[i]));
        }
        return topics;
    }

    /**
     * Subscribes or unsubscribes from a list of topics and stores the request
     *
     * @param action the subscription action to apply
     * @param topics list of topics to change subscription of
     * @return list of topics which failed to change subscription
     */
    public List<TopicRequest> applyTopicChange(String action, List<TopicRequest> topics) {
        TopicClient topicClient = new TopicClient(context);
        List<TopicRequest> failed = new ArrayList<>();

        for (TopicRequest topic : topics) {
            try {
                if (action.equals(Constants.a(""))) {
                    LogManager.info("Subscribing to topic", new LogParams("Topic", topic.getTopic()));
                    topicClient.subscribe(topic.getTopic());
                    TopicManager.getInstance().subscribeRequest(context, topic);
                } else if (action.equals(Constants.a(""))) {
                    LogManager.info("Unsubscribing from topic", new LogParams("Topic", topic.getTopic()));
                    topicClient.unsubscribe(topic.getTopic());
                    TopicManager.getInstance().unsubscribeRequest(context, topic);
                }
            } catch (IOException e) {
                LogManager.warning("Topic subscription/unsubscription failed - " + e.getLocalizedMessage(),
                        new LogParams("Topic", topic.getTopic()));
                failed.add(topic);
            } catch (IllegalArgumentException e) {
                LogManager.warning("Error subscribing/unsubscribing to topic - " + e.getLocalizedMessage(),
                        new LogParams("Error", e.getMessage()));
            }
        }
        return failed;
    }

    /**
     * Handle the incoming message
     *
     * @param message a Message representing the incoming message
     */
    @Override
    public void handle(Message message) {
        final UpdateSubscriptionsMessage job = (UpdateSubscriptionsMessage) message;

        final List<TopicRequest> failedSubs = applyTopicChange
                (Constants.a(""), job.getSubscribeTopics());
        final List<TopicRequest> failedUnsubs = applyTopicChange
                (Constants.a(""), job.getUnsubscribeTopics());

        if (failedSubs.size() > 0) {
            LogManager.warning("Subscribing topics failed, scheduling task");
            DataPack pack = new DataPack();
            pack.put(Constants.a(""),
                    String.valueOf(Constants.a("")));
            pack.put(Constants.a(""), joinTopicNames(failedSubs));
            EventBus.getInstance(context).schedule(ScheduledJob.class, pack);
        }
        if (failedUnsubs.size() > 0) {
            LogManager.warning("Unsubscribing topics failed, scheduling task");
            DataPack pack = new DataPack();
            pack.put(Constants.a(""),
                    Constants.a(""));
            pack.put(Constants.a(""), joinTopicNames(failedUnsubs));
            EventBus.getInstance(context).schedule(ScheduledJob.class, pack);
        }
    }
}
