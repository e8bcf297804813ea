package unnamed;

import co.ronash.pushe.Constants;

public abstract class BaseMessage {
    private String id;

    public abstract Direction getDirection();

    public void setId(String id) {
        this.id = id;
    }

    public DataPack toPayload() {
        DataPack payload = new DataPack();
        payload.put(Constants.a(""), id);
        return payload;
    }

    public String getId() {
        return id;
    }

}
