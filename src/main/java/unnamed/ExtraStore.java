/*
 * Keeps a pack of extra values in preferences under "$extras". Handling a message reads that pack,
 * or starts an empty one, sets the network operator code and name from TelephonyManager, and
 * writes it back.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import co.ronash.pushe.Constants;

/**
 * Extra values added to every upstream message, kept in the SDK's preferences. Asked for the
 * mobile cell info, it adds the current network operator to them.
 */
public class ExtraStore implements ReceiveTask {
    private Context context;

    public ExtraStore(Context context) {
        this.context = context;
    }

    public DataPack getExtras() {
        // Null until handle has stored a pack for the first time.
        return PreferenceStore.getInstance(context).getPack("$extras", null);
    }

    @Override
    public void handle(Message message) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DataPack extras = getExtras();
        if (extras == null)
            extras = new DataPack();
        extras.put(Constants.a(""), telephony.getNetworkOperator());
        extras.put(Constants.a(""), telephony.getNetworkOperatorName());
        PreferenceStore.getInstance(context).putPack("$extras", extras);
    }
}
