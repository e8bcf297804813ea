package unnamed;

public class CheckIsHiddenAppMessage extends Message {

    @Override
    public Message.MessageType getType() {
        return MessageType.CHECK_IS_HIDDEN_APP;
    }

    public static class CheckIsHiddenAppParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            CheckIsHiddenAppMessage message = new CheckIsHiddenAppMessage();
            return message;
        }
    }

}
