package unnamed;

public class NotifPublishStatMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.NOTIF_PUBLISH_STAT;
    }

    public static class NotifPublishStatParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            NotifPublishStatMessage message = new NotifPublishStatMessage();
            return message;
        }
    }
}
