package unnamed;

import co.ronash.pushe.Constants;

public abstract class MessageFactory {
    public static String getMessageType() {
        return IdGenerator.generate(15);
    }

    protected void applyType(BaseMessage message) {
        message.setId(getMessageType());
    }

    protected void applyBase(BaseMessage message, DataPack payload) {
        String id = payload.getString(Constants.a(""), null);
        message.setId(id);
    }


    public abstract UpstreamMessage decode(DataPack payload);

}
