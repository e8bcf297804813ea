package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Asks the push service, by an upstream GCM message, to add this device to a topic or remove it.
 */
public class TopicClient {
    private Context context;

    public TopicClient(Context context) {
        this.context = context;
    }

    public void subscribe(String topic) throws IOException {
        send(Constants.a(""), topic);
    }

    public void unsubscribe(String topic) throws IOException {
        send(Constants.a(""), topic);
    }

    private void send(String action, String topic) throws IOException {
        DataPack request = new TopicRequest(topic).toDataPack();
        request.putString(Constants.a(""), action);
        GoogleCloudMessaging.getInstance(context)
                .send(InstanceIdStore.getInstance(context).getSenderId() + "@gcm.googleapis.com",
                        MessageFactory.newMessageId(), BundleConverter.toBundle(request));
    }
}
