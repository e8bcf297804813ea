package unnamed;

import android.content.Context;

public class CrashHandlerFactory implements HandlerFactory {

    public CrashHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new CrashHandler(context);
    }
}
