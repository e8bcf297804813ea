/*
 * Accepts every message and does nothing with it; NotifPublishStatHandlerFactory hands it out.
 */
package unnamed;

import android.content.Context;

public class NoOpHandler implements ReceiveTask{

    private Context context;
    public NoOpHandler(Context context){
        this.context = context;
    }
    @Override
    public void handle(Message message) {
    }
}
