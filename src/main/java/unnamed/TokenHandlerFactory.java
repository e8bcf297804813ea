package unnamed;

import android.content.Context;

public class TokenHandlerFactory implements HandlerFactory {

    public TokenHandlerFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new TokenHandler(context);
    }
}
