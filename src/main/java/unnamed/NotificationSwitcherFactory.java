/*
 * Creates a NotificationSwitcher bound to the given context for this factory.
 */
package unnamed;

import android.content.Context;

public class NotificationSwitcherFactory implements HandlerFactory {

    public NotificationSwitcherFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new NotificationSwitcher(context);
    }
}
