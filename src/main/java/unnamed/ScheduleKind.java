package unnamed;

/**
 * The downstream message types whose handling the server may ask to repeat on a schedule.
 */
public enum ScheduleKind {
    CONSTANT_DEVICE_DATA(Message.MessageType.CONSTANT_DEVICE_DATA),
    VARIABLE_DEVICE_DATA(Message.MessageType.VARIABLE_DEVICE_DATA),
    FLOATING_DEVICE_DATA(Message.MessageType.FLOATING_DEVICE_DATA),
    MOBILE_CELL_INFO(Message.MessageType.MOBILE_CELL_INFO),
    WIFI_LIST(Message.MessageType.WIFI_LIST),
    SYNC_APPS(Message.MessageType.SYNC_APPS);

    private Message.MessageType type;

    ScheduleKind(Message.MessageType type) {
        this.type = type;
    }

    public Message.MessageType getType() {
        return type;
    }

    public static ScheduleKind fromType(String keyType) {
        for (ScheduleKind kind : values()) {
            if (String.valueOf(kind.type.getCode()).equals(keyType))
                return kind;
        }
        return null;
    }
}
