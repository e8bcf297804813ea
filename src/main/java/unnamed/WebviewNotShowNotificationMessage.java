package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import co.ronash.pushe.Constants;

/**
 * A page to open in a webview instead of showing a notification.
 */
public class WebviewNotShowNotificationMessage extends BaseNotificationMessage {
    private String url;
    private String title;
    private boolean networkCheckRequired;
    private boolean screenCheckRequired;

    @Override
    public Message.MessageType getType() {
        return MessageType.WEBVIEW_NOT_SHOW_NOTIFICATION;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNetworkCheckRequired() {
        return networkCheckRequired;
    }

    public boolean isScreenCheckRequired() {
        return screenCheckRequired;
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static class WebviewNotShowNotificationParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            WebviewNotShowNotificationMessage message = new WebviewNotShowNotificationMessage();
            applyCommonFields(message, payload);
            message.url = payload.getString(Constants.a(""), null);
            message.title = payload.getString(Constants.a(""), null);
            message.networkCheckRequired = payload.getBoolean(Constants.a(""), false);
            message.screenCheckRequired = payload.getBoolean(Constants.a(""), false);
            return message;
        }
    }
}
