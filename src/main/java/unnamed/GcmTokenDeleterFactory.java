/*
 * Creates the GcmTokenDeleter that handles token-deletion messages for the given context.
 */
package unnamed;

import android.content.Context;

public class GcmTokenDeleterFactory implements HandlerFactory {

    public GcmTokenDeleterFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new GcmTokenDeleter(context);
    }
}
