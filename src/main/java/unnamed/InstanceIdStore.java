/*
 * A thin view over PreferenceStore. Each getInstance call returns a new object, but all of them
 * read and write the same keys, so they share state. getInstanceId creates and stores an
 * 11-character random id the first time; every later call returns that stored value.
 */
package unnamed;

import android.content.Context;

/**
 * The GCM registration state of this install, kept in the SDK's preferences: instance id,
 * sender id, token and token state (1 once a token is held).
 */
public class InstanceIdStore {
    private PreferenceStore prefs;

    private InstanceIdStore(Context context) {
        prefs = PreferenceStore.getInstance(context);
    }

    public static InstanceIdStore getInstance(Context context) {
        return new InstanceIdStore(context);
    }

    public String getInstanceId() {
        String instanceId = prefs.getString("$instance_id", null);
        if (instanceId == null) {
            instanceId = IdGenerator.randomString(11);
            prefs.putString("$instance_id", instanceId);
        }
        return instanceId;
    }

    public String getSenderId() {
        return prefs.getString("$sender_id", null);
    }

    public String getToken() {
        return prefs.getString("$token", null);
    }

    public int getStatus() {
        // 0 when no state has been stored yet.
        return prefs.getInt("$token_state", 0);
    }

    public void setTokenState(Context context, int state) {
        prefs.putInt("$token_state", state);
    }
}
