package unnamed;

import android.content.Context;

public class WifiListReporter implements ReceiveTask {
    private Context context;

    public WifiListReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        IdentityUtils.WifiListFetcher wifiListFetcher = new IdentityUtils.WifiListFetcher();
        WifiListMessage outgoingMessage = new WifiListMessage.WifiListFactory()
                .parse(wifiListFetcher.fetch(context));
        UpstreamSender toServer = new UpstreamSender(context);
        toServer.sendUpstreamMessage(outgoingMessage);
    }
}
