/*
 * Deletes the token held for the stored sender id, sets the stored token state to 0 and starts
 * TokenResetter's sync task to register again. deleteToken does network work, so this must run off
 * the main thread.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Deletes the GCM token at the server's request and registers again for a new one.
 */
public class GcmTokenDeleter implements ReceiveTask {
    private Context context;

    public GcmTokenDeleter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        InstanceIdStore store = InstanceIdStore.getInstance(context);
        try {
            InstanceID.getInstance(context).deleteToken(store.getSenderId(), "GCM");
        } catch (IOException e) {
            LogManager.warning("Deleting the GCM token failed - " + e.getLocalizedMessage());
            return;
        }
        // The state is reset only after a successful delete, so a failed delete leaves the stored
        // state as it was.
        store.setTokenState(context, 0);
        new TokenResetter(context).startSyncTask();
    }
}
