/*
 * Each command overwrites all five stored switches, "$notif_switch_1" to "$notif_switch_5". Every
 * switch is stored as the inverse of the command's off flag, so true means on.
 */
package unnamed;

import android.content.Context;

/**
 * Turns the notification switches of the on/off command on or off.
 */
public class NotificationSwitcher implements ReceiveTask {
    private Context context;

    public NotificationSwitcher(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        OnOffCommandMessage command = (OnOffCommandMessage) message;
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        prefs.putBoolean("$notif_switch_1", !command.isState1Off());
        prefs.putBoolean("$notif_switch_2", !command.isState2Off());
        prefs.putBoolean("$notif_switch_3", !command.isState3Off());
        prefs.putBoolean("$notif_switch_4", !command.isState4Off());
        prefs.putBoolean("$notif_switch_5", !command.isState5Off());
    }
}
