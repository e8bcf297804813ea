/*
 * Thin adapter from the Play Services GCM listener to the app's handler. It keeps no state between
 * callbacks.
 */
package co.ronash.pushe.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import unnamed.GcmMessageHandler;

/**
 * Where GCM delivers to the app: each message, upstream ack, send error and deletion is handed
 * on to a GcmMessageHandler.
 */
public class GcmMessageService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A fresh handler is built for each callback. The id is read from the google.message_id
        // entry and is null when that entry is absent.
        new GcmMessageHandler(this).onMessageReceived(data.getString("google.message_id"), data);
    }

    @Override
    public void onMessageSent(String msgId) {
        new GcmMessageHandler(this).onUpstreamAcked(msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        new GcmMessageHandler(this).onUpstreamError(msgId, error);
    }

    @Override
    public void onDeletedMessages() {
        // GCM calls this when pending messages were dropped on the server side, so no message id
        // is available.
        new GcmMessageHandler(this).onMessageDeleted();
    }
}
