package unnamed;

public class UserInputMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.USER_INPUT;
    }

    public static class UserInputParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            UserInputMessage message = new UserInputMessage();
            return message;
        }
    }
}
