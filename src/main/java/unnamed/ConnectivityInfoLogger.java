/*
 * Turns each received message into one info log line; nothing is stored or sent.
 */
package unnamed;

import android.content.Context;

/**
 * Logs the connectivity state the server sent.
 */
public class ConnectivityInfoLogger implements ReceiveTask {
    private Context context;

    public ConnectivityInfoLogger(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        // The cast assumes only this message type is routed here; any other type throws
        // ClassCastException.
        ConnectivityInfoMessage info = (ConnectivityInfoMessage) message;
        LogManager.info("Connectivity info received",
                new LogParams("State", String.valueOf(info.getConnectivityState())));
    }
}
