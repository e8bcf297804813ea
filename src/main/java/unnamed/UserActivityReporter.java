package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import co.ronash.pushe.Constants;

/**
 * Answers whether the user is using the device now: screen on and not locked.
 */
public class UserActivityReporter implements ReceiveTask {
    private Context context;

    public UserActivityReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        DataPack data = new DataPack();
        data.put(Constants.a(""), power.isScreenOn());
        data.put(Constants.a(""), keyguard.inKeyguardRestrictedInputMode());
        data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
        SendManager.getInstance(context).sendPack(Constants.a(""), data);
    }
}
