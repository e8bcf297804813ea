/*
 * Reads ANDROID_ID from secure settings on every call. getInstance builds a new provider each
 * time, so there is no shared instance.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id.
 */
public class DeviceIdProvider {
    private Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public static DeviceIdProvider getInstance(Context context) {
        return new DeviceIdProvider(context);
    }

    public String getDeviceId() {
        // Not cached, so each call queries the content resolver again.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
