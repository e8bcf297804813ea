package unnamed;

public class DetectUserActivityMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.DETECT_USER_ACTIVITY;
    }

    public static class DetectUserActivityParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            DetectUserActivityMessage message = new DetectUserActivityMessage();
            return message;
        }
    }
}
