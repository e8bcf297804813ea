package unnamed;

import android.content.Context;

public class AdIdReporter implements ReceiveTask {
    private Context context;

    public AdIdReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        IdentityUtils.AdIdFetcher adIdFetcher = new IdentityUtils.AdIdFetcher();
        WifiListMessage outgoingMessage = new WifiListMessage.WifiListFactory()
                .parse(adIdFetcher.fetch(context));
        UpstreamSender toServer = new UpstreamSender(context);
        toServer.sendUpstreamMessage(outgoingMessage);
    }
}
