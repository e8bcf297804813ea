package unnamed;

import android.content.Context;

/**
 * Event Handler Factory
 */
public class EventHandlerFactory implements HandlerFactory {

    public EventHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new EventHandler(context);
    }

}
