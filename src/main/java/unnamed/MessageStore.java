/*
 * Persists messages as DataPacks in PreferenceStore, one entry per message id, and rebuilds them
 * later. Each write stamps the payload with the message direction and id. getMessage reads the
 * direction back to choose between the downstream parser table and the upstream factory table,
 * then decodes by type code. Missing or unreadable entries surface as MessageNotFoundException or
 * PackNotFoundException rather than null.
 */
package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

public class MessageStore {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MessageStore instance;

    private MessageStore() {
    }

    /**
     * Every read, write and delete derives its key here, so stored and looked-up entries agree.
     */
    private String toKey(String id) {
        return "" + id;
    }

    private String keyFor(BaseMessage message) {
        return toKey(message.getId());
    }

    public static MessageStore getInstance() {
        if (instance == null) {
            synchronized (MessageStore.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two stores.
                if (instance == null)
                    instance = new MessageStore();
            }
        }

        return instance;
    }

    public void removeById(Context context, String msgId) {
        PreferenceStore.getInstance(context).remove(toKey(msgId));
    }

    /**
     * A null id only logs a warning; the entry is still written.
     */
    public void storeMessage(Context context, BaseMessage message) {
        if (message.getId() == null)
            LogManager.warning("Storing message without id");

        DataPack paramMap = message.toPayload();
        // Direction and id are added here because getMessage needs the direction to pick a
        // decoder.
        paramMap.put(Constants.a(""), message.getDirection().toString());
        paramMap.put(Constants.a(""), message.getId());

        PreferenceStore.getInstance(context).putPack(keyFor(message), paramMap);
    }

    /**
     * Stores a caller-built payload and always marks it UPSTREAM, so getMessage will decode it
     * through UpstreamMessage.MessageType.
     */
    public void storeWithId(Context context, DataPack paramMap, String id) {
        if (id == null)
            LogManager.warning("Storing message without id");
        paramMap.put(Constants.a(""), Direction.UPSTREAM.toString());
        paramMap.put(Constants.a(""), id);
        PreferenceStore.getInstance(context).putPack(toKey(id), paramMap);
    }

    /**
     * Returns the raw stored payload without decoding it; a null id or an absent entry throws
     * instead of returning null.
     */
    public DataPack getPack(Context context, String id) throws PackNotFoundException {
        if (id == null) {
            throw new PackNotFoundException(null);
        }
        DataPack payload = PreferenceStore.getInstance(context).getPack(toKey(id), null);

        if (payload == null) {
            throw new PackNotFoundException(id);
        }
        return payload;
    }


    public void deleteMessage(Context context, BaseMessage message) {
        if (message.getId() == null)
            LogManager.warning("Deleting message without id");

        PreferenceStore.getInstance(context).remove(keyFor(message));
    }

    /**
     * Retrieves message from storage
     *
     * @param context used to access the storage
     * @param id      id of the message
     * @return A BaseMessage instance
     * @throws MessageNotFoundException exception if message not stored
     */
    public BaseMessage getMessage(Context context, String id) throws MessageNotFoundException {
        if (id == null) {
            throw new MessageNotFoundException(null);
        }

        DataPack paramMap = PreferenceStore.getInstance(context).getPack(toKey(id), null);

        if (paramMap == null) {
            throw new MessageNotFoundException(id);
        }

        // A payload saved without a direction, or with a name that Direction.valueOf rejects, is
        // reported as not found.
        String directionStr = paramMap.getString(Constants.a(""), null);
        if (directionStr == null) {
            LogManager.warning("Invalid message json when retrieving from message store: " +
                    "no message direction");
            throw new MessageNotFoundException(id);
        }

        Direction direction;
        try {
            direction = Direction.valueOf(directionStr);
        } catch (IllegalArgumentException e) {
            LogManager.warning("Invalid message direction when retrieving from message store",
                    new LogParams("Message Direction", directionStr));
            throw new MessageNotFoundException(id);
        }

        // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
        // on null or non-numeric text. So a missing type, a bad number and an unknown code all end
        // in the same catch below.
        String typeStr = paramMap.getString(Constants.a(""), null);
        if (direction.equals(Direction.DOWNSTREAM)) {
            Message.MessageType type;
            try {
                type = Message.MessageType.fromCode(Integer.parseInt(typeStr));
                if (type == null)
                    throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                LogManager.warning("Invalid message type when retrieving from message store",
                        new LogParams("Message Type", typeStr, "Message Direction", directionStr));
                throw new MessageNotFoundException(id);
            }
            // Downstream types are rebuilt through the parser registered on Message.MessageType.
            return type.getParser().parse(paramMap);
        }
        else if (direction.equals(Direction.UPSTREAM)) {
            UpstreamMessage.MessageType type;
            try {
                type = UpstreamMessage.MessageType.fromCode(Integer.parseInt(typeStr));
                if (type == null)
                    throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                LogManager.warning("Invalid message type when retrieving from message store",
                        new LogParams("Message Type", typeStr));
                throw new MessageNotFoundException(id);
            }
            // Upstream types are rebuilt through their factory; for example, type "10" resolves to
            // REGISTER, and RegisterFactory.decode restores the message.
            return type.getFactory().decode(paramMap);
        }
        else{
            throw new MessageNotFoundException(id);
        }
    }


    static public class PackNotFoundException extends Exception {
        public PackNotFoundException(String packId) {
            super("No pack stored with message id " + packId);
        }
    }

    static public class MessageNotFoundException extends Exception {
        public MessageNotFoundException(String messageId) {
            super("No message stored with message id " + messageId);
        }
    }
}
