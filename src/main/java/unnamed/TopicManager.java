/*
 * A lazily created single instance keeps the subscribed topics as a DataPack under "$#topics" in
 * PreferenceStore, each topic key mapped to "1". Subscribing and unsubscribing read the whole
 * pack, change one entry and write it all back; the request variants only take the topic from a
 * TopicRequest.
 */
package unnamed;

import android.content.Context;

public class TopicManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TopicManager instance;

    private TopicManager() {
        // create instance
    }

    public static TopicManager getInstance() {
        if (instance == null) {
            synchronized (TopicManager.class) {
                if (instance == null) {
                    instance = new TopicManager();
                }
            }

        }
        return instance;
    }

    /**
     * Status 0 adds the topic if it is missing, so subscribing twice changes nothing. Status 1
     * removes it. Any other status leaves the entries alone. The pack is written back in every
     * case, so an empty one is saved if none existed.
     */
    private void updateTopic(Context context, String topic,
                             int status) {
        DataPack topics = PreferenceStore.getInstance(context).getPack(
                "$#topics", null);
        if (topics == null) {
            topics = new DataPack();
        }
        if (status == 0) {
            if (topics.getString(topic, null) == null) {
                topics.putString(topic, "1");
            }
        } else if (status == 1) {
            topics.remove(topic);
        }
        PreferenceStore.getInstance(context).putPack("$#topics", topics);
    }

    public void subscribe(Context context, String topic) {
        updateTopic(context, topic, 0);
    }

    public void subscribeRequest(Context context, TopicRequest topicRequest) {
        subscribe(context, topicRequest.getTopic());
    }

    public void unsubscribe(Context context, String topic) {
        updateTopic(context, topic, 1);
    }

    public void unsubscribeRequest(Context context, TopicRequest topicRequest) {
        unsubscribe(context, topicRequest.getTopic());
    }
}
