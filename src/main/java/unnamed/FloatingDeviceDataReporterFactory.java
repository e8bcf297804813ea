/*
 * Gives out a new FloatingDeviceDataReporter on each create call, bound to the given context.
 */
package unnamed;

import android.content.Context;

/**
 * Floating Device Data Reporter Factory
 */
public class FloatingDeviceDataReporterFactory implements HandlerFactory {

    public FloatingDeviceDataReporterFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new FloatingDeviceDataReporter(context);
    }

}
