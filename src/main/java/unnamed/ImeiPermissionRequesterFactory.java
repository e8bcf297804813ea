package unnamed;

import android.content.Context;

public class UpdateHandlerFactory implements HandlerFactory {

    public UpdateHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ImeiPermissionRequester(context);
    }
}
