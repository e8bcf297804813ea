package unnamed;

import android.content.Context;

/**
 * Topic Subscriber Factory
 */
public class TopicSubscriberFactory implements HandlerFactory {

    public TopicSubscriberFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new TopicSubscriber(context);
    }

}
