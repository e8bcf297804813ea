package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Server address and small helpers shared by the screens and the API classes.
 */
public class AppUtils {

    /**
     * Address of the web API; every request appends "?method=..." to it, so it ends in "/". Read
     * from the obbetor.base_url system property when set.
     */
    public static String BASE_URL = System.getProperty("obbetor.base_url", "http://127.0.0.1:8080/");

    /**
     * The stored user as AppDatabaseHelper.getUser gives it: an empty map when nobody is logged
     * in.
     */
    public static HashMap<String, String> getSession(Context context) {
        return new AppDatabaseHelper(context).getUser();
    }

    /**
     * Puts the login state back to its logged-out defaults before a login or registration: the
     * logged-in flag is cleared and the stored user removed, so the user the login saves is the
     * only one stored.
     */
    public static void init(Context context) {
        new PrefStore(context).setLoggedIn(false);
        new AppDatabaseHelper(context).clearUser();
    }

    /**
     * Groups the digits of a whole amount in threes, so "1250000" gives "1,250,000". The text
     * must be a whole number.
     */
    public static String formatPrice(String price) {
        return String.format(Locale.ENGLISH, "%,d", Long.parseLong(price));
    }

    /**
     * The bitmap compressed to JPEG and encoded as Base64 text on one line.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
