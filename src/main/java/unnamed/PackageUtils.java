package unnamed;

import android.content.Context;

public class PackageUtils {
    /**
     * The app's application id, its package name.
     */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
