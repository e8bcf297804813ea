package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * Keeps the GCM registration id (token) and reports a new one to the server.
 */
public class RegistrationManager {
    private Context context;

    public RegistrationManager(Context context) {
        this.context = context;
    }

    public String getRegistrationId() {
        return InstanceIdStore.getInstance(context).getToken();
    }

    public void saveRegistrationId(String token) {
        PreferenceStore.getInstance(context).putString("$token", token);
        InstanceIdStore.getInstance(context).setTokenState(context, 1);
    }

    /**
     * Sends the register message, which carries this device and app, to the server.
     */
    public void reportBroadcast() throws UpstreamException {
        try {
            new UpstreamSender(context).deliverMessage(new RegisterMessage.RegisterFactory().create(context));
        } catch (IOException e) {
            throw new UpstreamException("Sending the register message failed", e);
        }
    }
}
