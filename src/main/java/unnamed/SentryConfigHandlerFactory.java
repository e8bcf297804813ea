package unnamed;

import android.content.Context;

public class SentryConfigHandlerFactory implements HandlerFactory {

    public SentryConfigHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new SentryConfigHandler(context);
    }
}
