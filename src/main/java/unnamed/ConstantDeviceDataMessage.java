package unnamed;

public class ConstantDeviceDataMessage extends Message {

    @Override
    public Message.MessageType getType() {
        return MessageType.CONSTANT_DEVICE_DATA;
    }

    public static class ConstantDeviceDataParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            ConstantDeviceDataMessage message = new ConstantDeviceDataMessage();
            return message;
        }
    }
}
