package unnamed;

import android.content.Context;

public class ResultListenerFactory implements ResponseHandler {
    public ResultListenerFactory() {
    }

    @Override
    public ResultListener createResultListener(Context context) {
        return new TokenResetter(context);
    }

}
