package unnamed;

import android.content.Context;

public class DeviceInfoReporterFactory implements HandlerFactory {
    @Override
    public ReceiveTask create(Context context) {
        return new DeviceInfoReporter(context);
    }
}
