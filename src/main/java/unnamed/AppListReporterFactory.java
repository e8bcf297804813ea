package unnamed;

import android.content.Context;

public class AppListReporterFactory implements HandlerFactory, ResponseHandler {
    public AppListReporterFactory(){}

    @Override
    public ReceiveTask create(Context context) {
        return new AppListReporter(context);
    }

    @Override
    public ResultListener createResultListener(Context context) {
        return new AppListReporter(context);
    }
}
