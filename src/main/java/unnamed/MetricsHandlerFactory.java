package unnamed;

import android.content.Context;

public class MetricsHandlerFactory implements HandlerFactory {

    public MetricsHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ExtraStore(context);
    }
}
