/*
 * Creates a new ConstantDeviceDataReporter for the given context on each call.
 */
package unnamed;

import android.content.Context;

public class ConstantDeviceDataReporterFactory implements HandlerFactory {

    public ConstantDeviceDataReporterFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ConstantDeviceDataReporter(context);
    }
}
