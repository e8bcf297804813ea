package unnamed;

import android.content.Context;

public class ConfigHandlerFactory implements HandlerFactory {

    public ConfigHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ConfigHandler(context);
    }
}
