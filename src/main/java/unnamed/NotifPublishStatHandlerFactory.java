/*
 * Creates a NoOpHandler, so messages routed to this factory are accepted and dropped.
 */
package unnamed;

import android.content.Context;

public class NotifPublishStatHandlerFactory implements HandlerFactory {

    public NotifPublishStatHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new NoOpHandler(context);
    }
}
