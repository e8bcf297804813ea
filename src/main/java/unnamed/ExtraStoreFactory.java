/*
 * Supplies a new ExtraStore bound to the given context as this factory's handler.
 */
package unnamed;

import android.content.Context;

public class ExtraStoreFactory implements HandlerFactory {

    public ExtraStoreFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ExtraStore(context);
    }
}
