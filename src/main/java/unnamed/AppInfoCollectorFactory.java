/*
 * Creates a new AppInfoCollector bound to the given context on each call.
 */
package unnamed;

import android.content.Context;

public class AppInfoCollectorFactory implements HandlerFactory {

    public AppInfoCollectorFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new AppInfoCollector(context);
    }
}
