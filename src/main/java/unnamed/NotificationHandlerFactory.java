package unnamed;

import android.content.Context;

public class NotificationHandlerFactory implements HandlerFactory {

    public NotificationHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new NotificationHandler(context);
    }
}
