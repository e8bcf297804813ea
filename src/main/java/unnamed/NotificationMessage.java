/*
 * Handles notification messages in both directions. The upstream NotificationMessage reports a
 * notification id, text and optional count, while NotificationParser turns a downstream payload
 * into a Received notification. NotificationFactory either builds a fresh upstream message with a
 * new id or rebuilds one from a stored payload, and toPayload writes it back out.
 */
package unnamed;

import co.ronash.pushe.Constants;

public class NotificationMessage extends UpstreamMessage {
    private String notificationId;
    private String notificationText;
    private Integer count;

    public void setCount(Integer count) {
        this.count = count;
    }

    public static class NotificationFactory extends MessageFactory {
        /**
         * Mints a new id; count may be null, in which case toPayload leaves it out.
         */
        public NotificationMessage create(
                String notificationId,
                String notificationText,
                Integer count
        ) {
            NotificationMessage message = new NotificationMessage();
            applyNewId(message);
            message.setNotificationId(notificationId);
            message.setNotificationText(notificationText);
            message.setCount(count);
            return message;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            NotificationMessage message = new NotificationMessage();
            applyBase(message, payload);

            // A missing id or text decodes as an empty string rather than null.
            message.setNotificationId(payload.getString(Constants.a(""), ""));
            message.setNotificationText(payload.getString(Constants.a(""), ""));
            Integer count = null;
            // An absent count reads as "", which parseInt rejects, so count stays null instead of
            // failing the decode.
            try{
                count = Integer.parseInt(payload.getString(Constants.a(""), ""));
            }catch (NumberFormatException e){}
            message.setCount(count);
            return message;
        }
    }

    @Override
    public DataPack toPayload() {
        DataPack payload = new DataPack();

        payload.put(Constants.a(""), notificationId);
        payload.put(Constants.a(""), notificationText);

        // A null count is omitted entirely, and decode reads it back as null.
        if (count != null) {
            payload.put(Constants.a(""), String.valueOf(count));
        }
        // A timestamp is taken on each call, so two serialisations of the same message differ.
        payload.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));

        return payload;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    @Override
    public MessageType getType() {
        return MessageType.NOTIFICATION;
    }

    public static class NotificationParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            Received message = new Received();
            applyCommonFields(message, payload);
            message.notificationId = payload.getString(Constants.a(""), "");
            message.notificationText = payload.getString(Constants.a(""), "");
            return message;
        }
    }

    /**
     * A notification the server sent to be shown.
     */
    public static class Received extends BaseNotificationMessage {
        private String notificationId;
        private String notificationText;

        public String getNotificationId() {
            return notificationId;
        }

        public String getNotificationText() {
            return notificationText;
        }

        @Override
        public Message.MessageType getType() {
            return Message.MessageType.NOTIFICATION;
        }
    }
}
