package unnamed;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.List;

public class UpdateSubscriptionsMessage extends Message {
    private List<TopicRequest> subscribeTopics = new ArrayList<>();
    private List<TopicRequest> unsubscribeTopics = new ArrayList<>();

    @Override
    public Message.MessageType getType() {
        return MessageType.UPDATE_SUBSCRIPTIONS;
    }

    public List<TopicRequest> getSubscribeTopics() {
        return subscribeTopics;
    }

    public List<TopicRequest> getUnsubscribeTopics() {
        return unsubscribeTopics;
    }

    public static class UpdateSubscriptionsParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            UpdateSubscriptionsMessage message = new UpdateSubscriptionsMessage();
            applyCommonFields(message, payload);
            message.subscribeTopics = readTopics(payload.getList(Constants.a(""), null));
            message.unsubscribeTopics = readTopics(payload.getList(Constants.a(""), null));
            return message;
        }

        private List<TopicRequest> readTopics(PackList names) {
            List<TopicRequest> topics = new ArrayList<>();
            for (int i = 0; names != null && i < names.size(); i++)
                topics.add(new TopicRequest(names.getString(i)));
            return topics;
        }
    }
}
