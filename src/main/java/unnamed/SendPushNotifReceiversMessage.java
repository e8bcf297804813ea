package unnamed;

public class SendPushNotifReceiversMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.SEND_PUSH_NOTIF_RECEIVERS;
    }

    public static class SendPushNotifReceiversParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            SendPushNotifReceiversMessage message = new SendPushNotifReceiversMessage();
            return message;
        }
    }
}
