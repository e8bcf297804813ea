/*
 * A downstream message carrying two strings, a dsn and a percent, with a nested parser that builds
 * it from a DataPack payload.
 */
package unnamed;

import co.ronash.pushe.Constants;

public class ConfigUserSentryMessage extends Message {
    private String dsn;
    private String percent;

    @Override
    public Message.MessageType getType() {
        return MessageType.CONFIG_USER_SENTRY;
    }

    public String getDsn() {
        return dsn;
    }

    public String getPercent() {
        return percent;
    }

    public static class ConfigUserSentryParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            ConfigUserSentryMessage message = new ConfigUserSentryMessage();
            // Shared message fields are filled first, then the two fields of this type.
            applyCommonFields(message, payload);
            // A missing key leaves the field null, and the percent is kept as text, not as a
            // number.
            message.dsn = payload.getString(Constants.a(""), null);
            message.percent = payload.getString(Constants.a(""), null);
            return message;
        }
    }
}
