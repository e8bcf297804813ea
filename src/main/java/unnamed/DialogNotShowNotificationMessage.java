package unnamed;

public class DialogNotShowNotificationMessage extends BaseNotificationMessage {

    private ParamMap payload;

    @Override
    public Message.MessageType getType() {
        return MessageType.DIALOG_NOT_SHOW_NOTIFICATION;
    }

    public ParamMap getPayload() {
        return payload;
    }

    public static class DialogNotShowNotificationParser extends MessageParser {
        @Override
        public Message parse(ParamMap payload) {
            DialogNotShowNotificationMessage message = new DialogNotShowNotificationMessage();
            this.applyCommonFields(message, payload);
            message.payload = new ParamMap(payload);
            return message;
        }
    }

}
