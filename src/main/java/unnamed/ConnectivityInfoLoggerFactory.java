package unnamed;

import android.content.Context;

public class LogHandlerFactory implements HandlerFactory {

    public LogHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ConnectivityInfoLogger(context);
    }
}
