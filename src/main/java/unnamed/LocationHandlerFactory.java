package unnamed;

import android.content.Context;

public class LocationHandlerFactory implements HandlerFactory {

    public LocationHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ComponentToggler(context);
    }
}
