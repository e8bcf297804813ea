/*
 * Creates a new ConnectivityInfoLogger for the given context on each call.
 */
package unnamed;

import android.content.Context;

public class ConnectivityInfoLoggerFactory implements HandlerFactory {

    public ConnectivityInfoLoggerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ConnectivityInfoLogger(context);
    }
}
