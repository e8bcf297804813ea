package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyInfo {
    private static TelephonyInfo instance;

    private String deviceId1;
    private String deviceId2;
    private boolean sim1Ready;
    private boolean sim2Ready;

    private TelephonyInfo() {
        deviceId1 = "";
        deviceId2 = "";
    }

    private static String invokeStringMethod(Context context,
                                             String methodName, int index) throws MethodLookupException {

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Object object = Class.forName(telephonyManager.getClass().getName())
                    .getMethod(methodName, int.class)
                    .invoke(telephonyManager, index);
            if (object != null)
                return object.toString();
            else
                return null;
        }
        catch (Exception e) {
            LogManager.warning(e.getMessage(), e);
            throw new TelephonyInfo.MethodLookupException(methodName);
        }
    }

    public static TelephonyInfo getInstance(Context context) {

        if (instance == null) {

            instance = new TelephonyInfo();

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            instance.deviceId1 = telephonyManager.getDeviceId();
            instance.deviceId2 = null;

            try {
                instance.deviceId1 = invokeStringMethod(context, "getDeviceIdGemini", 0);
                instance.deviceId2 = invokeStringMethod(context, "getDeviceIdGemini", 1);
            }
            catch (MethodLookupException e) {
                try {
                    instance.deviceId1 = invokeStringMethod(context, "getDeviceId", 0);
                    instance.deviceId2 = invokeStringMethod(context, "getDeviceId", 1);
                }
                catch (MethodLookupException e1) {
                    
                }
            }

            instance.sim1Ready =
                    telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            instance.sim2Ready = false;

            try {
                instance.sim1Ready = invokeSimStateCheck(context, "getSimStateGemini", 0);
                instance.sim2Ready = invokeSimStateCheck(context, "getSimStateGemini", 1);
            }
            catch (MethodLookupException e) {
                try {
                    instance.sim1Ready = invokeSimStateCheck(context, "getSimState", 0);
                    instance.sim2Ready = invokeSimStateCheck(context, "getSimState", 1);
                }
                catch (MethodLookupException e1) {
                    
                }
            }
        }

        return instance;
    }

    private static boolean invokeSimStateCheck(Context context,
                                               String methodName, int index) throws MethodLookupException {

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Object object = Class.forName(telephonyManager.getClass().getName())
                    .getMethod(methodName, int.class)
                    .invoke(telephonyManager, index);
            return object != null &&
                    Integer.parseInt(object.toString()) == TelephonyManager.SIM_STATE_READY;
        }
        catch (Exception e) {
            LogManager.warning(e.getMessage(), e);
            throw new TelephonyInfo.MethodLookupException(methodName);
        }
    }

    public String getDeviceId2() {
        return deviceId2;
    }

    static class MethodLookupException extends Exception {
        public MethodLookupException(String message) {
            super(message);
        }
    }
}
