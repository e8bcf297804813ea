/*
 * Base for messages sent from the device, which fixes their direction as UPSTREAM. Its MessageType
 * enum ties each wire code to the factory that decodes a stored payload of that type, plus a
 * ResponseHandler for REGISTER only. MessageStore looks types up by code and calls
 * getFactory().decode.
 */
package unnamed;

public abstract class UpstreamMessage extends BaseMessage {

    @Override
    public Direction getDirection() {
        return Direction.UPSTREAM;
    }

    @Override
    public DataPack toPayload() {
        return super.toPayload();
    }

    /**
     * Each subclass returns its own constant, which selects its code and factory.
     */
    public abstract MessageType getType();

    public enum MessageType {
        NOTIFICATION(1, new NotificationMessage.NotificationFactory(), null),
        DELIVERY(2, new MessageRecord.MessageRecordBuilder(), null),
        REGISTER(10, new RegisterMessage.RegisterFactory(), new ResultListenerFactory()),
        SYNC_APPS(14, new SyncAppsMessage.SyncAppsFactory(), null),
        OPEN_APP(11, new OpenAppMessage.OpenAppFactory(), null),
        WIFI_LIST(16, new WifiListMessage.WifiListFactory(), null),
        /**
         * The three device-data types and REFACTORED_UPSTREAM each hold a separate
         * DeviceDataFactory instance.
         */
        CONSTANT_DEVICE_DATA(3, new DeviceDataMessage.DeviceDataFactory(), null),
        VARIABLE_DEVICE_DATA(4, new DeviceDataMessage.DeviceDataFactory(), null),
        FLOATING_DEVICE_DATA(5, new DeviceDataMessage.DeviceDataFactory(), null),

        REFACTORED_UPSTREAM(500, new DeviceDataMessage.DeviceDataFactory(), null);

        private int code;
        private MessageFactory factory;
        private ResponseHandler handler;

        MessageType(int code, MessageFactory factory, ResponseHandler handler) {
            this.code = code;
            this.factory = factory;
            this.handler = handler;
        }

        public static MessageType fromCode(int code) {
            // Case order does not matter, since each code maps independently. Any unlisted code
            // returns null, including 500, so REFACTORED_UPSTREAM cannot be recovered by code.
            switch (code) {
                case 1:
                    return NOTIFICATION;
                case 2:
                    return DELIVERY;
                case 3:
                    return CONSTANT_DEVICE_DATA;
                case 4:
                    return VARIABLE_DEVICE_DATA;
                case 5:
                    return FLOATING_DEVICE_DATA;
                case 10:
                    return REGISTER;
                case 14:
                    return SYNC_APPS;
                case 11:
                    return OPEN_APP;
                case 16:
                    return WIFI_LIST;
            }
            return null;
        }

        public int getCode() {
            return code;
        }

        public MessageFactory getFactory() {
            return factory;
        }

        /**
         * Null for every type except REGISTER.
         */
        public ResponseHandler getHandler() {
            return handler;
        }
    }
}
