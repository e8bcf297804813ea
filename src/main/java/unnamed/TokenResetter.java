package unnamed;

import android.content.Context;

/**
 * Handles the server's response to the register message: a failed registration drops the token
 * state and registers again.
 */
public class TokenResetter implements ResultListener {
    private Context context;

    public TokenResetter(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(DownstreamResponse response) {
        if (response.getStatus() == 0) {
            LogManager.info("Registration accepted by the server");
            return;
        }
        LogManager.warning("Registration refused by the server",
                new LogParams("Status", String.valueOf(response.getStatus())));
        InstanceIdStore.getInstance(context).setTokenState(context, 0);
        startSyncTask();
    }

    public void startSyncTask() {
        EventBus.getInstance(context).schedule(GcmRegisterTask.class, (DataPack) null);
    }
}
