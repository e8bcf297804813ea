package unnamed;

import co.ronash.pushe.Constants;

public abstract class BaseMessage {
    private String registrationId;

    public abstract Direction getDirection();

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public DataPack toPayload() {
        DataPack payload = new DataPack();
        payload.put(Constants.a(""), registrationId);
        return payload;
    }

    public String getRegistrationId() {
        return registrationId;
    }

}
