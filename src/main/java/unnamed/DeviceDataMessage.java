/*
 * Device-data upstream message whose factory mints fresh ids: writeDeviceData tags a caller's
 * payload with a new id and returns that same payload, and decode yields a new-id message that
 * reports REFACTORED_UPSTREAM.
 */
package unnamed;

import co.ronash.pushe.Constants;

public class DeviceDataMessage extends UpstreamMessage {

    public static class DeviceDataFactory extends MessageFactory {
        public DataPack writeDeviceData(DataPack payload) {
            UpstreamMessage message = new DeviceDataMessage();
            applyNewId(message);
            // The message object is discarded, and only its generated id reaches the payload.
            payload.put(Constants.a(""), message.getId());
            return payload;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            DeviceDataMessage message = new DeviceDataMessage();
            applyNewId(message);
            return message;
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.REFACTORED_UPSTREAM;
    }
}
