package unnamed;

import android.content.Context;

public class NoOpHandlerFactory implements HandlerFactory {

    public NoOpHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new NoOpHandler(context);
    }
}
