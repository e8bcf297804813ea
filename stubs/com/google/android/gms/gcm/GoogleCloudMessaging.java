// Stands in for Google Play services' GCM client: the push service can't be had, so send() keeps each upstream message in SENT, where a run or a test reads it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleCloudMessaging {
    /** The messages sent, oldest first: each holds "to", "message_id" and the "data" bundle. */
    public static final List<Bundle> SENT = Collections.synchronizedList(new ArrayList<Bundle>());

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    /**
     * Unlike Play services, nothing goes upstream and nothing throws; the message only lands in
     * SENT.
     */
    public void send(String to, String msgId, Bundle data) throws IOException {
        Bundle message = new Bundle();
        message.putString("to", to);
        message.putString("message_id", msgId);
        message.putBundle("data", new Bundle(data));
        SENT.add(message);
    }
}
