package unnamed;

import android.content.Context;

public class UserActivityReporterFactory implements HandlerFactory {

    public UserActivityReporterFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new UserActivityReporter(context);
    }
}
