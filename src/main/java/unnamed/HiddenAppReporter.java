/*
 * Sends one pack through SendManager holding a single flag computed from the package manager.
 */
package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

/**
 * Answers whether the app is hidden, that is has no launcher entry.
 */
public class HiddenAppReporter implements ReceiveTask {
    private Context context;

    public HiddenAppReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        DataPack data = new DataPack();
        // True when the package manager finds no launch intent for this package, meaning no
        // launcher activity.
        data.put(Constants.a(""),
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) == null);
        SendManager.getInstance(context).sendPack(Constants.a(""), data);
    }
}
