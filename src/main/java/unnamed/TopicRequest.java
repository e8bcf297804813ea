/*
 * Holds a topic and an optional subtopic and turns them into a DataPack with the current time in
 * milliseconds.
 */
package unnamed;

import co.ronash.pushe.Constants;

public class TopicRequest {
    /**
     * subtopic stays null unless the two-argument constructor is used, and toDataPack writes it as
     * it is.
     */
    private String topic, subtopic;

    public TopicRequest() {
    }

    public TopicRequest(String topic) {
        this.topic = topic;
    }

    public TopicRequest(String topic, String subtopic) {
        this.topic = topic;
        this.subtopic = subtopic;
    }

    public String getTopic() {
        return this.topic;
    }

    public DataPack toDataPack() {
        DataPack dataPack = new DataPack();
        dataPack.putString(Constants.a("")
                , this.topic);
        dataPack.putString(Constants.a("")
                , this.subtopic);
        dataPack.putString(Constants.a(""),
                String.valueOf(System.currentTimeMillis()));

        return dataPack;
    }
}
