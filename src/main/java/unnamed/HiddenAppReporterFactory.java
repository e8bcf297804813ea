/*
 * Creates a HiddenAppReporter bound to the given context for this factory.
 */
package unnamed;

import android.content.Context;

public class HiddenAppReporterFactory implements HandlerFactory {

    public HiddenAppReporterFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new HiddenAppReporter(context);
    }
}
