package unnamed;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.List;

public class WifiListMessage extends UpstreamMessage {
    private List<ParamMap> scanResults;

    public static class WifiListFactory extends MessageFactory {
        public WifiListMessage parse(DeviceInfo paramList) {
            WifiListMessage message = new WifiListMessage();
            applyType(message);
            if (message.scanResults == null)
                message.scanResults = new ArrayList<>();

            for (int i = 0; i < paramList.size(); i++)
                message.scanResults.add(paramList.get(i));
            return message;
        }

        @Override
        public UpstreamMessage decode(ParamMap payload) {
            WifiListMessage message = new WifiListMessage();
            applyBase(message, payload);
            DeviceInfo paramList = payload.getList(Constants.a(""), null);
            if(paramList != null){
                List<ParamMap> results = new ArrayList<>();
                for(int i=0; i<paramList.size(); i++){
                    results.add(paramList.get(i));
                }
                message.setScanResults(results);
            }
            return message;
        }

    }

    public void setScanResults(List<ParamMap> scanResults) {
        this.scanResults = scanResults;
    }


    @Override
    public ParamMap toPayload() {
        DeviceInfo params = new DeviceInfo();
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++)
                params.add(i, scanResults.get(i));
        }

        ParamMap payload = super.toPayload();
        payload.put(Constants.a(""), params);
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.WIFI_LIST;
    }
}
