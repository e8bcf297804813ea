package unnamed;

public class DeleteGcmTokenMessage extends Message {

    @Override
    public Message.MessageType getType() {
        return MessageType.DELETE_GCM_TOKEN;
    }

    public static class DeleteGcmTokenParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            DeleteGcmTokenMessage message = new DeleteGcmTokenMessage();
            return message;
        }
    }

}
