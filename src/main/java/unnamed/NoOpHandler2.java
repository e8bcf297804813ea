package unnamed;

import android.content.Context;

public class NoOpHandler2 implements ReceiveTask{

    private Context context;
    public NoOpHandler2(Context context){
        this.context = context;
    }
    @Override
    public void handle(Message message) {
    }
}
