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
        public NotificationMessage create(
                String notificationId,
                String notificationText,
                Integer count
        ) {
            NotificationMessage message = new NotificationMessage();
            applyType(message);
            message.setNotificationId(notificationId);
            message.setNotificationText(notificationText);
            message.setCount(count);
            return message;
        }

        @Override
        public UpstreamMessage decode(ParamMap payload) {
            NotificationMessage message = new NotificationMessage();
            applyBase(message, payload);

            message.setNotificationId(payload.getString(Constants.a(""), ""));
            message.setNotificationText(payload.getString(Constants.a(""), ""));
            Integer count = null;
            try{
                count = Integer.parseInt(payload.getString(Constants.a(""), ""));
            }catch (NumberFormatException e){}
            message.setCount(count);
            return message;
        }
    }

    @Override
    public ParamMap toPayload() {
        ParamMap payload = new ParamMap();

        payload.put(Constants.a(""), notificationId);
        payload.put(Constants.a(""), notificationText);

        if (count != null) {
            payload.put(Constants.a(""), String.valueOf(count));
        }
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
}
