package unnamed;

import android.content.Context;

public class DataHandlerFactory implements HandlerFactory {

    public DataHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new NotificationHandler(context);
    }
}
