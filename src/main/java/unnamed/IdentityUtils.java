/*
 * Reads device identifiers: the phone's device id, the advertising id, and the access points of
 * the last wifi scan. Each one returns null or an empty list instead of throwing when a permission
 * is missing or the system refuses. The advertising id is reached by reflection, so this code
 * needs no compile-time link to the Play services ads library and just yields null without it.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import co.ronash.pushe.Constants;

public class IdentityUtils {

    /**
     * The phone's device id (IMEI); null without the phone state permission or where the system
     * no longer gives it to apps.
     */
    public static String getIdentity(Context context) {
        if (!PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            return null;
        // The permission check alone is not enough; getDeviceId may still throw SecurityException,
        // which is turned into null below.
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The advertising id from Google Play services' client when the app has it; null otherwise.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Any failure gives null: a missing class or method, or an exception inside the call,
            // such as Play services refusing a call made on the main thread.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Exception e) {
            return null;
        }
    }

    public static class WifiListFetcher {
        /**
         * The wifi networks of the last scan; none without the wifi state permission.
         */
        public PackList fetch(Context context) {
            PackList results = new PackList();
            if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE))
                return results;
            // The service is fetched from the application context rather than the caller's
            // context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // getScanResults returns what the last scan found; this does not start a new scan, so
            // the list may be empty or stale.
            for (ScanResult scan : wifiManager.getScanResults()) {
                DataPack network = new DataPack();
                network.put(Constants.a(""), scan.SSID);
                network.put(Constants.a(""), scan.BSSID);
                // The signal level of the access point, in dBm.
                network.put(Constants.a(""), scan.level);
                results.add(network);
            }
            return results;
        }
    }
}
