package unnamed;

import android.content.Context;

public class WebviewNotifierFactory implements HandlerFactory {

    public WebviewNotifierFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new WebviewNotifier(context);
    }
}
