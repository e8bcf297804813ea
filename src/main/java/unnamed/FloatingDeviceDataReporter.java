/*
 * Handling a message builds a pack of the active network's connection state and type name, only
 * when the network state permission is granted. It adds the current time and sends the pack
 * through SendManager. The incoming message's content is not read.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.Constants;

/**
 * Answers with the device's changing data: its network now.
 */
public class FloatingDeviceDataReporter implements ReceiveTask {
    private Context context;

    public FloatingDeviceDataReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        DataPack data = new DataPack();
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            NetworkInfo network = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // With no active network this reports not connected, and the type below is null.
            data.put(Constants.a(""), network != null && network.isConnected());
            data.put(Constants.a(""), network != null ? network.getTypeName() : null);
        }
        // Milliseconds since the epoch as a decimal string; added even without the permission.
        data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
        SendManager.getInstance(context).sendPack(Constants.a(""), data);
    }
}
