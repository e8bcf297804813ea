package unnamed;

public class FloatingDeviceDataMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.FLOATING_DEVICE_DATA;
    }

    public static class FloatingDeviceDataParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            FloatingDeviceDataMessage message = new FloatingDeviceDataMessage();
            return message;
        }
    }
}
