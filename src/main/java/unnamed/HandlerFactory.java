package unnamed;

import android.content.Context;

public interface HandlerFactory {

    public ReceiveTask create(Context context);
}
