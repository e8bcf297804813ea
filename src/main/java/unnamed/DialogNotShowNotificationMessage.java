package unnamed;

public class DialogNotShowNotificationMessage extends BaseNotificationMessage {

    private DataPack payload;

    @Override
    public Message.MessageType getType() {
        return MessageType.DIALOG_NOT_SHOW_NOTIFICATION;
    }

    public DataPack getPayload() {
        return payload;
    }

    public static class DialogNotShowNotificationParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            DialogNotShowNotificationMessage message = new DialogNotShowNotificationMessage();
            this.applyCommonFields(message, payload);
            message.payload = new DataPack(payload);
            return message;
        }
    }

}
