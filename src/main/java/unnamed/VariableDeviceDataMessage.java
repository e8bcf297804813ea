package unnamed;

public class VariableDeviceDataMessage extends Message {
    @Override
    public Message.MessageType getType() {
        return MessageType.VARIABLE_DEVICE_DATA;
    }

    public static class VariableDeviceDataParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            VariableDeviceDataMessage message = new VariableDeviceDataMessage();
            return message;
        }
    }
}
