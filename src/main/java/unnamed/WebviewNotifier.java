package unnamed;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.activities.WebviewActivity;

public class WebviewNotifier implements ReceiveTask {
    private Context context;

    public WebviewNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        if (!Message.MessageType.WEBVIEW_NOT_SHOW_NOTIFICATION.equals(message.getType()))
            return;

        boolean webviewProcessStarted = PreferenceStore.getInstance(context).getBoolean(Constants.a(""), false);
        if (webviewProcessStarted)
            return;

        WebviewNotShowNotificationMessage job = (WebviewNotShowNotificationMessage) message;
        if (job.isNetworkCheckRequired() && !job.isNetworkConnected(context)) {
            // Network is not ready
            return;
        }
        if (job.isScreenCheckRequired() && !job.isScreenOn(context)) {
            // Screen is OFF
            return;
        }

        Intent i = new Intent(context, WebviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra(Constants.a(""), job.getUrl());
        i.putExtra(Constants.a(""), job.getTitle());
        i.setAction(Constants.a(""));
        context.startActivity(i);
    }
}
