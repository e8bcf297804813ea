/*
 * handle casts the message to NotificationMessage.Received. It shows the message's text with the
 * app's label as title and no tap action. It then sends a NotificationMessage upstream with the
 * same id and text. The static show is shared with ImeiPermissionRequester: on Android 8 and later
 * it creates the channel, then builds an auto-cancelling notification and posts it.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a notification the server sent and reports it back.
 */
public class NotificationHandler implements ReceiveTask {
    private Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        NotificationMessage.Received notification = (NotificationMessage.Received) message;
        // The id is the hash of the notification id string, so a repeated id replaces the earlier
        // notification, and two different ids can collide.
        show(context, notification.getNotificationId().hashCode(),
                context.getApplicationInfo().loadLabel(context.getPackageManager()),
                notification.getNotificationText(), null);
        new UpstreamSender(context).sendUpstreamMessage(new NotificationMessage.NotificationFactory()
                .create(notification.getNotificationId(), notification.getNotificationText(), null));
    }

    /**
     * Posts a notification in the app's channel; a tap starts the given activity intent, if any.
     */
    static void show(Context context, int id, CharSequence title, CharSequence text, Intent intent) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name serves as the one channel id, so every notification of the app goes to
        // the same channel.
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes no user settings, so doing it on each
            // call is harmless.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (intent != null) {
            // The request code is the notification id, so each id gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces an earlier intent with the same id, and FLAG_IMMUTABLE
            // is needed on newer Android versions.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting again with the same id replaces the notification already shown.
        manager.notify(id, builder.build());
    }
}
