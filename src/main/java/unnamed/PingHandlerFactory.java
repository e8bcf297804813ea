package unnamed;

import android.content.Context;

public class PingHandlerFactory implements HandlerFactory {

    public PingHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new PingHandler(context);
    }
}
