/*
 * Runs only when the message asks for a dialog and READ_PHONE_STATE is still missing. It then
 * posts a notification with the message's title and text. Tapping it opens the app's details page
 * in the system settings, where the user can grant the permission. Otherwise nothing is shown.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user, by a notification that opens the app's settings, for the phone state (IMEI)
 * permission the app lacks.
 */
public class ImeiPermissionRequester implements ReceiveTask {
    private Context context;

    public ImeiPermissionRequester(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        // Any other message type throws ClassCastException here, so this handler expects only
        // AskImeiPermissionMessage.
        AskImeiPermissionMessage ask = (AskImeiPermissionMessage) message;
        if (!ask.isShowDialog()
                || PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
            return;
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The message type's code is the notification id, so a repeated request replaces the
        // earlier notification.
        NotificationHandler.show(context, ask.getType().getCode(), ask.getTitle(), ask.getMessage(), settings);
    }
}
