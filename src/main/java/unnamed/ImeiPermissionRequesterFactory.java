/*
 * Creates an ImeiPermissionRequester bound to the given context for this factory.
 */
package unnamed;

import android.content.Context;

public class ImeiPermissionRequesterFactory implements HandlerFactory {

    public ImeiPermissionRequesterFactory() {
    }

    @Override
    public ReceiveTask create(Context context) {
        return new ImeiPermissionRequester(context);
    }
}
