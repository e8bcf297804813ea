package unnamed;

import co.ronash.pushe.Constants;

public class OnOffCommandMessage extends Message {
    private String state1 = "";
    private String state2 = "";
    private String state3 = "";
    private String state4 = "";
    private String state5 = "";

    public boolean isState1Off() {
        return "off".equals(state1);
    }

    public boolean isState1Empty() {
        return "".equals(state1);
    }

    public boolean isState2Off() {
        return "off".equals(state2);
    }

    public boolean isState2Empty() {
        return "".equals(state2);
    }

    public boolean isState3Off() {
        return "off".equals(state3);
    }

    public boolean isState3Empty() {
        return "".equals(state3);
    }

    public boolean isState4Off() {
        return "off".equals(state4);
    }

    public boolean isState4Empty() {
        return "".equals(state4);
    }

    public boolean isState5Off() {
        return "off".equals(state5);
    }

    public boolean isState5Empty() {
        return "".equals(state5);
    }

    @Override
    public MessageType getType() {
        return MessageType.NOTIF_ON_OFF_CMD;
    }

    public static class OnOffCommandParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            OnOffCommandMessage message = new OnOffCommandMessage();

            String s = payload.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(s))
                message.state1 = "";
            else if ("off".equalsIgnoreCase(s))
                message.state1 = "off";

            s = payload.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(s))
                message.state2 = "";
            else if ("off".equalsIgnoreCase(s))
                message.state2 = "off";

            s = payload.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(s))
                message.state3 = "";
            else if ("off".equalsIgnoreCase(s))
                message.state3 = "off";

            s = payload.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(s))
                message.state5 = "";
            else if ("off".equalsIgnoreCase(s))
                message.state5 = "off";

            s = payload.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(s))
                message.state4 = "";
            else if ("off".equalsIgnoreCase(s))
                message.state4 = "off";

            return message;
        }
    }
}
