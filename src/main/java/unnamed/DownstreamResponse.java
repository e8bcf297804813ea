/*
 * Parses a server reply into a DownstreamResponse that records which upstream message it answers,
 * a numeric status and the upstream type. ResponseFactory.parse reads each field from a DataPack
 * and substitutes sentinel statuses for missing or bad values. It returns null when the type
 * cannot be resolved, so callers must null-check the result.
 */
package unnamed;

import co.ronash.pushe.Constants;

public class DownstreamResponse extends BaseMessage {

    private int status;
    private String messageId;
    private UpstreamMessage.MessageType messageType;

    @Override
    public Direction getDirection() {
        return Direction.DOWNSTREAM;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessageType(UpstreamMessage.MessageType messageType) {
        this.messageType = messageType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getStatus() {
        return status;
    }

    public UpstreamMessage.MessageType getMessageType() {
        return messageType;
    }

    static public class ResponseFactory {
        public DownstreamResponse parse(DataPack payload) {
            DownstreamResponse response = new DownstreamResponse();
            response.setId(payload.getString(Constants.a(""), null));

            // A missing status becomes "-1" and is logged, so it still goes through the parse
            // below.
            String statusStr = payload.getString(Constants.a(""), null);
            if (statusStr == null) {
                statusStr = String.valueOf(-1);
                LogManager.error(null, "Missing status in response",
                        new LogParams("Message ID", response.getId()));
            }
            try {
                response.setStatus(Integer.parseInt(statusStr));
            } catch (NumberFormatException e) {
                LogManager.error(null, "Invalid status in response",
                        new LogParams("Status", statusStr, "Message ID", response.getId()));
                response.setStatus(-2);
            }

            String messageId = payload.getString(Constants.a(""));
            response.setMessageId(messageId);

            int typeCode;
            // Unlike status, an unusable type aborts the whole parse.
            try {
                typeCode = Integer.parseInt(payload.getString(Constants.a("")));
            } catch (NumberFormatException e) {
                LogManager.warning(null, new Object[]{"Invalid Message Type for Response message: %s",
                        payload.getString(Constants.a(""))});
                return null;
            }

            // fromCode returns null for any code it has no case for, for example 500 or 7, and the
            // response is then dropped.
            UpstreamMessage.MessageType messageType = UpstreamMessage.MessageType.fromCode(typeCode);
            if(messageType != null)
                response.setMessageType(messageType);
            else{
                LogManager.warning(null, new Object[]{"Response received for invalid message type",
                        new LogParams("Message Type", payload.getString(Constants.a("")))});
                return null;
            }
            return response;
        }
    }
}
