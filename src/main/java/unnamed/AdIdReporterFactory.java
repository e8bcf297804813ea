package unnamed;

import android.content.Context;

public class AdIdReporterFactory implements HandlerFactory {
    @Override
    public ReceiveTask create(Context context) {
        return new AdIdReporter(context);
    }
}
