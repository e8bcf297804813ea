package unnamed;

import android.content.Context;

public class TagHandlerFactory implements HandlerFactory {

    public TagHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new AppInfoCollector2(context);
    }
}
