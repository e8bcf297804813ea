/*
 * Upstream message carrying Wi-Fi scan results as raw DataPacks. WifiListFactory.parse wraps a
 * PackList of fresh results under a new id, and decode rebuilds a stored message while keeping its
 * id. toPayload writes the list back under one key, and WifiListParser yields a minimal downstream
 * Message of type WIFI_LIST.
 */
package unnamed;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.List;

public class WifiListMessage extends UpstreamMessage {
    private List<DataPack> scanResults;

    public static class WifiListFactory extends MessageFactory {
        public WifiListMessage parse(PackList paramList) {
            WifiListMessage message = new WifiListMessage();
            applyNewId(message);
            // A fresh message has no list yet, so this always creates one; the PackList is then
            // copied entry by entry, and an empty PackList gives an empty list.
            if (message.scanResults == null)
                message.scanResults = new ArrayList<>();

            for (int i = 0; i < paramList.size(); i++)
                message.scanResults.add(paramList.get(i));
            return message;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            WifiListMessage message = new WifiListMessage();
            applyBase(message, payload);
            PackList paramList = payload.getList(Constants.a(""), null);
            // If no list is stored, scanResults stays null.
            if(paramList != null){
                List<DataPack> results = new ArrayList<>();
                for(int i=0; i<paramList.size(); i++){
                    results.add(paramList.get(i));
                }
                message.setScanResults(results);
            }
            return message;
        }

    }

    public void setScanResults(List<DataPack> scanResults) {
        this.scanResults = scanResults;
    }


    @Override
    public DataPack toPayload() {
        PackList params = new PackList();
        // Null results serialise as an empty list; for example, three results are added at indices
        // 0, 1 and 2, keeping their order.
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++)
                params.add(i, scanResults.get(i));
        }

        DataPack payload = super.toPayload();
        payload.put(Constants.a(""), params);
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.WIFI_LIST;
    }

    public static class WifiListParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            Message message = new Message() {
                @Override
                public Message.MessageType getType() {
                    return Message.MessageType.WIFI_LIST;
                }
            };
            applyCommonFields(message, payload);
            return message;
        }
    }
}
