package unnamed;

import android.content.Context;

public interface ResponseHandler {
    ResultListener createResultListener(Context context);
}
