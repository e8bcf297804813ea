/*
 * Builds the registration message the client sends upstream, describing the device, the OS, the
 * app version and stored identifiers. RegisterFactory.create gathers these from live Android
 * sources, while buildFrom takes the providers as arguments so they can be swapped. decode
 * restores a message from a stored payload, and toPayload writes the fields on top of the
 * superclass payload.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.Constants;

public class RegisterMessage extends UpstreamMessage {
    private String deviceId;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String instanceId;
    private int appVersionCode;
    private String appVersionName;
    private String token;
    private int sdkVersion;
    private String deviceToken;
    private DeviceType deviceInfo;
    private Platform appInfo;

    public static class RegisterFactory extends MessageFactory {
        public RegisterMessage create(Context context) {
            return buildFrom(
                    context,
                    new DeviceIdProvider(context),
                    new DeviceDetails(context),
                    new AppInfoCollector(context)
            );
        }

        /**
         * Each message gets a fresh id. Device fields come from DeviceDetails, the instance id
         * from InstanceIdStore, and the device token from PreferenceStore with a Constants
         * fallback.
         */
        public RegisterMessage buildFrom(Context context, DeviceIdProvider idProvider, DeviceDetails deviceDetails, AppInfoCollector appDetails) {
            RegisterMessage message = new RegisterMessage();
            applyNewId(message);
            message.deviceId = idProvider.getDeviceId();

            message.osVersion = deviceDetails.getOsVersion();
            message.deviceInfo = deviceDetails.getDeviceType();
            message.appInfo = deviceDetails.getPlatform();
            message.model = deviceDetails.getModel();
            message.manufacturer = deviceDetails.getManufacturer();

            message.instanceId = InstanceIdStore.getInstance(context).getInstanceId();

            try {
                // Flag 0 asks PackageManager for no extra data. If the package lookup fails, a
                // warning is logged, the version name stays null and the version code stays 0.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                message.appVersionName = packageInfo.versionName;
                message.appVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogManager.warning("");
            }
            // token is always empty in a freshly built message.
            message.token = "";

            message.sdkVersion = 10040;

            message.deviceToken = PreferenceStore.getInstance(context).getString(Constants.a(""), Constants.a(""));
            return message;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            RegisterMessage message = new RegisterMessage();
            // applyBase restores the stored id rather than minting one, so the decoded message
            // keeps its identity.
            applyBase(message, payload);

            message.deviceId = payload.getString(Constants.a(""));
            message.manufacturer = payload.getString(Constants.a(""));
            message.model = payload.getString(Constants.a(""));

            message.appVersionName = payload.getString(Constants.a(""));
            // toPayload writes appVersionCode as a string, so it is parsed back here; a bad value
            // is logged and the code stays 0.
            try {
                message.appVersionCode = Integer.parseInt(payload.getString(Constants.a("")));
            } catch (NumberFormatException e) {
                LogManager.warning("",
                        payload.getString(Constants.a("")));
            }
            message.osVersion = payload.getString(Constants.a(""));

            message.instanceId = payload.getString(Constants.a(""));
            message.token = payload.getString(Constants.a(""));

            // sdkVersion is written as an int and read with getInt; any failure is logged and the
            // value stays 0.
            try {
                message.sdkVersion = payload.getInt(Constants.a(""));
            } catch (Exception e) {
                LogManager.warning("",
                        payload.getString(Constants.a("")));
            }

            return message;
        }
    }


    @Override
    public DataPack toPayload() {
        // Starts from the superclass payload so the shared base fields travel with these.
        DataPack payload = super.toPayload();

        payload.put(Constants.a(""), deviceId);

        payload.put(Constants.a(""), manufacturer);
        payload.put(Constants.a(""), model);
        payload.put(Constants.a(""), osVersion);

        payload.put(Constants.a(""), instanceId);
        payload.put(Constants.a(""), String.valueOf(appVersionCode));
        payload.put(Constants.a(""), appVersionName);
        payload.put(Constants.a(""), token);
        payload.put(Constants.a(""), sdkVersion);
        payload.put(Constants.a(""), deviceToken);

        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.REGISTER;
    }
}
