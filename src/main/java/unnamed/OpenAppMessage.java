/*
 * Upstream report that the app was opened, optionally after a notification, with an optional
 * activity name and url; OpenAppFactory rebuilds it from a stored payload.
 */
package unnamed;

import co.ronash.pushe.Constants;

public class OpenAppMessage extends UpstreamMessage{
    private boolean wasNotified;
    private String activityName;
    private String url;

    @Override
    public DataPack toPayload() {
        DataPack payload = super.toPayload();

        // Stored as the text "true" or "false"; parse treats anything but "true", including a
        // missing value, as false.
        payload.put(Constants.a(""), String.valueOf(wasNotified));
        // A null activity name or url is left out rather than written.
        if(activityName != null)
            payload.put(Constants.a(""), activityName);
        if(url != null)
            payload.put(Constants.a(""), url);
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.OPEN_APP;
    }

    public static class OpenAppFactory extends MessageFactory{

        public OpenAppMessage parse(DataPack payload) {
            OpenAppMessage message = new OpenAppMessage();
            applyBase(message, payload);
            message.wasNotified = "true".equals(payload.getString(Constants.a(""), "false"));
            message.activityName = payload.getString(Constants.a(""), null);
            message.url = payload.getString(Constants.a(""));
            return message;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            return parse(payload);
        }
    }
}
