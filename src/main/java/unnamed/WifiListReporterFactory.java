package unnamed;

import android.content.Context;

public class WifiListReporterFactory implements HandlerFactory {
    @Override
    public ReceiveTask create(Context context) {
        return new WifiListReporter(context);
    }
}
