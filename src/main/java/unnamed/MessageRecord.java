/*
 * The builder fills in a fresh id, the received message's id and the time of building. toPayload
 * adds both values to the base payload, and decode reads them back, null where absent, so a
 * payload round-trips.
 */
package unnamed;

import co.ronash.pushe.Constants;

/**
 * Delivery report of a downstream message: the id of the message received and when.
 */
public class MessageRecord extends UpstreamMessage {
    private String receivedId;
    private String receivedAt;

    @Override
    public MessageType getType() {
        return MessageType.DELIVERY;
    }

    @Override
    public DataPack toPayload() {
        DataPack payload = super.toPayload();
        payload.put(Constants.a(""), receivedId);
        payload.put(Constants.a(""), receivedAt);
        return payload;
    }

    public static class MessageRecordBuilder extends MessageFactory {
        public MessageRecord build(Message message) {
            MessageRecord record = new MessageRecord();
            applyNewId(record);
            record.receivedId = message.getId();
            // Milliseconds since the epoch as a decimal string.
            record.receivedAt = String.valueOf(System.currentTimeMillis());
            return record;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            MessageRecord record = new MessageRecord();
            applyBase(record, payload);
            record.receivedId = payload.getString(Constants.a(""), null);
            record.receivedAt = payload.getString(Constants.a(""), null);
            return record;
        }
    }
}
