/*
 * Static helpers with no shared state besides BASE_URL. The session helper reads the local
 * database, init reads the login flag from preferences, and the two formatters work only on the
 * values passed in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.obbetor.app.modules.panel.activity.PanelActivity;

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
        // A new helper is built on every call, so nothing is cached between calls.
        return new AppDatabaseHelper(context).getUser();
    }

    /**
     * Called by the login screens as they open: a logged-in session is sent on to the account
     * panel and the calling screen closed; a logged-out session stays on the login screen.
     */
    public static void init(Activity activity) {
        if (new PrefStore(activity).isLoggedIn()) {
            // Finishing after the panel starts removes the login screen, so Back does not return
            // to it.
            activity.startActivity(new Intent(activity, PanelActivity.class));
            activity.finish();
        }
    }

    /**
     * Groups the digits of a whole amount in threes, so "1250000" gives "1,250,000". The text
     * must be a whole number.
     */
    public static String formatPrice(String price) {
        // Locale.ENGLISH fixes a comma separator and ASCII digits whatever the device locale. Text
        // such as "12.5" or null makes parseLong throw NumberFormatException.
        return String.format(Locale.ENGLISH, "%,d", Long.parseLong(price));
    }

    /**
     * The bitmap compressed to JPEG and encoded as Base64 text on one line.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 on a 0 to 100 scale; any alpha channel is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP drops the line breaks that Base64 would otherwise insert every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
