package unnamed;

import co.ronash.pushe.Constants;

public class ConnectivityInfoMessage extends Message {
    private int connectivityState;

    @Override
    public Message.MessageType getType() {
        return MessageType.CONNECTIVITY_INFO;
    }

    public int getConnectivityState() {
        return connectivityState;
    }

    public static class ConnectivityInfoParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            ConnectivityInfoMessage message = new ConnectivityInfoMessage();
            message.connectivityState = payload.getInt(Constants.a(""), 0);
            return message;
        }
    }
}
