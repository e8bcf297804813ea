/*
 * A ReceiveTask that stores the payload of a message in PreferenceStore under one fixed key.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps a notification the server sent to be shown as a dialog in the app instead of in the
 * notification bar.
 */
public class DialogNotificationHandler implements ReceiveTask {
    private Context context;

    public DialogNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        // Any other message type throws ClassCastException here.
        DialogNotShowNotificationMessage dialog = (DialogNotShowNotificationMessage) message;
        // The key is fixed, so a newer dialog payload overwrites the one stored before.
        PreferenceStore.getInstance(context).putPack("$dialog_notification", dialog.getPayload());
    }
}
