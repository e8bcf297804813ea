/*
 * Creates a new DialogNotificationHandler for the given context on each call.
 */
package unnamed;

import android.content.Context;

public class DialogNotificationHandlerFactory implements HandlerFactory {

    public DialogNotificationHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new DialogNotificationHandler(context);
    }
}
