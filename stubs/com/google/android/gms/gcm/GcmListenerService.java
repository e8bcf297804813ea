// Stands in for Google Play services' GCM listener service: the push service can't be had, so nothing delivers here on its own; onStartCommand reads an intent delivered as GCM delivers it and calls the matching callback.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Reads the delivered intent by its "message_type": a message ("gcm" or none), deleted
     * messages, a send event or a send error, the last two naming the upstream message by its
     * "google.message_id".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callbacks run here on the main thread, straight from onStartCommand; Play services'
        // GcmListenerService runs them on a background thread.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String type = extras.getString("message_type", "gcm");
        String messageId = extras.getString("google.message_id");
        extras.remove("message_type");
        if (type.equals("gcm")) {
            String from = extras.getString("from");
            extras.remove("from");
            onMessageReceived(from, extras);
        } else if (type.equals("deleted_messages")) {
            onDeletedMessages();
        } else if (type.equals("send_event")) {
            onMessageSent(messageId);
        } else if (type.equals("send_error")) {
            onSendError(messageId, extras.getString("error"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
