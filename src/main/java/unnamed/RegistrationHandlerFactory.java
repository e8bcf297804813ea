package unnamed;

import android.content.Context;

public class RegistrationHandlerFactory implements HandlerFactory {

    public RegistrationHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new RegistrationHandler(context);
    }
}
