/*
 * Base for the per-type factories: new messages get a generated id, while decode rebuilds a
 * message from a stored payload, whose id applyBase copies (null if absent).
 */
package unnamed;

import co.ronash.pushe.Constants;

public abstract class MessageFactory {
    public static String newMessageId() {
        return IdGenerator.generate(15);
    }

    protected void applyNewId(BaseMessage message) {
        message.setId(newMessageId());
    }

    protected void applyBase(BaseMessage message, DataPack payload) {
        String id = payload.getString(Constants.a(""), null);
        message.setId(id);
    }


    public abstract UpstreamMessage decode(DataPack payload);

}
