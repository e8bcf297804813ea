package unnamed;

public class MobileCellInfoMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.MOBILE_CELL_INFO;
    }

    public static class MobileCellInfoParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            MobileCellInfoMessage message = new MobileCellInfoMessage();
            return message;
        }
    }
}
