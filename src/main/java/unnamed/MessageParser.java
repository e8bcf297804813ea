package unnamed;

import co.ronash.pushe.Constants;

public abstract class MessageParser {

    public abstract Message parse(DataPack payload);

    public void applyCommonFields(Message message, DataPack payload) {

        message.setId(payload.getString(Constants.a(""), null));

        if (payload.containsKey(Constants.a(""))) {
            message.setReportable(payload.getBoolean(Constants.a(""), false));
        }

        if (message instanceof BaseNotificationMessage) {
            BaseNotificationMessage notifMessage = (BaseNotificationMessage) message;
            String channel = payload.getString(Constants.a(""), "");
            if (!channel.isEmpty() && channel.equals(Constants.a("")))
                notifMessage.setChannelMatch(true);
            else
                notifMessage.setChannelMatch(false);

            int priority = payload.getInt(Constants.a(""), -1);
            if (priority > 0)
                notifMessage.setPriority(priority);
        }
    }

}
