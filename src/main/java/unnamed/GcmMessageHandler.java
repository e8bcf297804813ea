/*
 * Handles GCM callbacks: incoming downstream messages, deletions, upstream acknowledgements and
 * upstream errors. processIncoming first applies any schedule command, then walks knownKeys and
 * pulls each nested pack out of the message. Packs that carry a response id go through
 * addResponseFields and processResponse; the rest go to dispatchMessage. The outer message is then
 * dispatched by its own type field unless one particular known key held a non-empty pack.
 * dispatchMessage resolves a Message.MessageType, keeps or clears a stored copy in
 * PreferenceStore, sets SendManager's send-immediate flag, reports the message, handles schedule
 * requests and runs the type's ReceiveTask on the EventBus. Failed upstream messages are resent
 * under a new id, or split in two when too big.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Helper class to manage messages received from GCM.
 */
public class GcmMessageHandler {
    /**
     * Used by every instance method to reach the stores, the stats and the EventBus; the EventBus
     * tasks here also use it instead of the context they are handed.
     */
    private Context context;

    public GcmMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Set to true at the start of each processIncoming call. The loop clears it when one specific
     * known key carries a non-empty pack, and that stops the outer message from being dispatched
     * as well.
     */
    private boolean isPlainMessage = true;
    /**
     * Each entry is read as a nested pack key by processIncoming and as a list key by
     * splitOversizedMessage. processIncoming also parses the text after each entry's first
     * character as an int, so every entry must have that form or the loop throws
     * NumberFormatException.
     */
    private String[] knownKeys = {
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a("")};


    /**
     * Puts a fresh 15-character random id into the pack, stores the pack under that id in
     * MessageStore, then starts MessageReceiver with it through the EventBus. The id is returned
     * so callers can log or track the new message.
     */
    public static String sendUpstream(DataPack dataPack, Context context) {
        String msgId = IdGenerator.randomString(15);
        dataPack.putString(Constants.a(""), msgId);
        MessageStore.getInstance().storeWithId(context, dataPack, msgId);
        EventBus.getInstance(context).startTask(MessageReceiver.class, dataPack);
        return msgId;
    }

    /**
     * Returns true when msgType equals one of three constant strings or parses to NOTIFICATION's
     * code; null gives false. If parsing fails, typeCode stays -1 and only the string matches can
     * succeed.
     */
    public static boolean isNotification(String msgType) {
        if (msgType == null)
            return false;
        int typeCode = -1;
        try {
            typeCode = Integer.parseInt(msgType.replace("", ""));
        } catch (Exception ignored) {
        }
        return (Constants.a("").equals(msgType)) ||
                (Constants.a("").equals(msgType)) ||
                (Constants.a("").equals(msgType)) ||
                (typeCode == Message.MessageType.NOTIFICATION.getCode());
    }


    /**
     * Only packs that have the response-id field count as responses. For those it returns true
     * even when the factory yields null, so processIncoming counts them as responses and never
     * dispatches them. The handler runs later inside an EventBus task, but the log line is written
     * at once.
     */
    private boolean processResponse(DataPack dataPack) {
        if (dataPack.getString(Constants.a(""), null) == null)
            return false;
        DownstreamResponse receivedMessage = new DownstreamResponse.ResponseFactory().parse(dataPack);
        if (receivedMessage != null) {
            EventBus.getInstance(context).runTask(new BaseTask() {
                @Override
                public void doWork(Context context) {
                    ResponseHandler handler =
                            receivedMessage.getMessageType().getHandler();
                    if (handler != null) {
                        handler.createResultListener(GcmMessageHandler.this.context)
                                .onResult(receivedMessage);
                    }
                }
            });
            LogManager.info("Message Response Received",
                    new LogParams(
                            "Data", dataPack.toString(),
                            "Message Type", receivedMessage.getMessageType().toString()));
        }
        return true;
    }

    /**
     * Writes the message id and the numeric key (as a string) into the nested pack before
     * processResponse reads it. The boolean tells processIncoming whether the pack was taken as a
     * response.
     */
    private boolean addResponseFields(DataPack dataPack, String messageId,
                                      int key) {
        dataPack.putString(Constants.a(""), messageId);
        dataPack.putString(
                Constants.a(""),
                String.valueOf(key));
        return processResponse(dataPack);
    }

    /**
     * Called after GCM rejected a message as too big, once onUpstreamError has deleted its DB row.
     * It gathers the pack's keys that appear in knownKeys. With fewer than two it only logs, and
     * the message is not resent. Otherwise the key whose list has the longest JSON is sent alone
     * and all the others together, each through sendUpstream. Example: A at 5000 chars, B at 800,
     * C at 300 gives one pack with A and one with B and C.
     */
    private void splitOversizedMessage(DataPack dataPack) {
        Object[] packKeys = dataPack.keySet().toArray();
        ArrayList<String> foundKeys = new ArrayList<>();
        ArrayList<String> availableKeys = new ArrayList<>(
                java.util.Arrays.asList(knownKeys));
        for (Object availableKey : packKeys) {
            String packKey = (String) availableKey;
            if (availableKeys.contains(packKey))
                foundKeys.add(packKey);
        }
        if (foundKeys.size() < 2) {
            LogManager.error(
                    "MessageTooBig contains only one key and can not split it.",
                    new LogParams(
                            "type", foundKeys.size() > 0 ? foundKeys.get(0) :
                            "is empty"));
            return;
        }
        String maxKey = "";
        int maxLen = 0;
        for (String foundKey : foundKeys) {
            // Each found key is expected to hold a list. The length is counted in JSON characters,
            // not bytes.
            int keyValueLen =
                    dataPack.getList(foundKey).toJson().length();
            if (keyValueLen > maxLen) {
                maxKey = foundKey;
                maxLen = keyValueLen;
            }
        }
        DataPack firstPack = new DataPack();
        firstPack.putList(maxKey, dataPack.getList(maxKey));
        sendUpstream(firstPack, context);
        DataPack secondPack = new DataPack();
        for (String foundKey : foundKeys) {
            if (!foundKey.equals(maxKey) && availableKeys.contains(foundKey)) {
                secondPack.putList(foundKey, dataPack.getList(foundKey));
            }
        }
        sendUpstream(secondPack, context);
        return;
    }

    /**
     * Acts only for notification types whose inner type field equals one specific constant. It
     * stamps the current time and the type into the pack, saves it in PreferenceStore and returns
     * true; otherwise it returns false. In dispatchMessage, true becomes isStored, which can stop
     * the message from being handled.
     */
    private boolean storeReceived(DataPack dataPack, String keyType) {
        if (isNotification(keyType)) {
            String messageType =
                    dataPack.getString(Constants.a(""), "");
            if (!messageType.isEmpty() &&
                    messageType.equals(Constants.a(""))) {

                dataPack.putString(Constants.a(""),
                        String.valueOf(System.currentTimeMillis()));
                dataPack.putString(Constants.a(""),
                        keyType.replace("", ""));
                PreferenceStore prefs = PreferenceStore.getInstance(context);
                prefs.putPack(Constants.a(""),
                        dataPack);
                return true;
            }
        }
        return false;
    }

    /**
     * An absent schedule pack does nothing. If its flag is true, the DB is flushed at once through
     * FlushDbTask and nothing is scheduled. Otherwise the interval is read with getLong, with
     * getAsLong as fallback if that throws. FlushDbTask is scheduled at that interval only when it
     * is at least 60000 ms: 30000 is ignored, 120000 repeats every two minutes.
     */
    private void scheduleFromCommand(DataPack dataPack) {
        DataPack scheduleDict = dataPack.getPack(Constants.a
                (""));
        if (scheduleDict != null) {
            LogManager.debug("Send schedule command received dict:" + scheduleDict);
            Long scheduleMills = 0l;
            if (scheduleDict.getBoolean(
                    Constants.a(""), false)) {
                new FlushDbTask().execute(context, null);
                return;
            }

            try {
                scheduleMills = scheduleDict.getLong(Constants.a(""));
            } catch (Exception e) {
                scheduleMills = new Long(scheduleDict.getAsLong(Constants.a("")));
            }
            if (scheduleMills >= 60 * 1000) {
                EventBus.getInstance(context).schedule(FlushDbTask.class, new JobConfig
                        .Builder().setInterval(scheduleMills).build());
            }
        }
    }

    /**
     * Runs after storeReceived and applies only to notification types. A non-empty inner type
     * field removes a stored pack from PreferenceStore. Otherwise a positive expire value (the
     * default is -1) stamps the time and type and stores this pack.
     */
    private void updateStoredMessage(DataPack dataPack, String keyType) {
        if (isNotification(keyType)) {
            String messageType =
                    dataPack.getString(Constants.a(""), "");
            if (!messageType.isEmpty()) {
                PreferenceStore prefs = PreferenceStore.getInstance(context);
                prefs.remove(
                        Constants.a(""));
            } else {
                int expireTime =
                        dataPack.getInt(Constants.a(""), -1);
                if (expireTime > 0) {

                    dataPack.putString(Constants.a("")
                            , String.valueOf(System.currentTimeMillis()));
                    dataPack.putString(Constants.a("")
                            , keyType.replace("", ""));
                    PreferenceStore prefs = PreferenceStore.getInstance(context);
                    prefs.putPack(Constants.a(""),
                            dataPack);
                }
            }
        }
    }


    /**
     * GCM reported dropped messages; they are only logged and counted.
     */
    public void onMessageDeleted() {
        LogManager.error("message deleted from gcm.send");
        Stats.increment(context, "$stats_deleted_messages");
    }


    /**
     * Converts the GCM Bundle to a DataPack and processes it under GCM's message id.
     */
    public void onMessageReceived(String messageId, Bundle data) {
        DataPack pushePack = BundleConverter.toDataPack(data);
        LogManager.debug("Message Received from GCM. msg=" + pushePack.toJson(), new Object[0]);

        processIncoming(pushePack, messageId);
    }

    /**
     * SERVICE_NOT_AVAILABLE or TooManyMessages resends the DB copy under a new id and deletes the
     * old row. MessageTooBig deletes the row, then splits the message. Any other text is only
     * logged. If no DB copy exists, nothing is resent. msg must not be null.
     */
    public void onUpstreamError(String messageId, String msg) {
        Stats.increment(context, "$stats_sent_errors");
        if (msg.contains("SERVICE_NOT_AVAILABLE") || msg.contains("TooManyMessages")) {
            MessageDatabase db =
                    MessageDatabase.getInstance(context);
            DataPack pendingMessage =
                    db.getMessage(messageId);
            if (pendingMessage == null) {
                return;
            }

            // sendUpstream writes the new id into pendingMessage itself before the old row is
            // deleted.
            String newMessageId = sendUpstream(pendingMessage, context);
            db.deleteMessage(messageId);
            LogManager.debug(
                    "Failed upstream message dropped from DB and message rescheduled with a new msgId",
                    new LogParams(
                            "Failed Message ID= ", messageId,
                            "New Message ID= ", newMessageId,
                            "Message Data=", pendingMessage.toJson()));
        } else if (msg.contains("MessageTooBig")) {
            MessageDatabase db =
                    MessageDatabase.getInstance(context);
            DataPack pendingMessage =
                    db.getMessage(messageId);
            if (pendingMessage == null) {
                return;
            }
            db.deleteMessage(messageId);
            splitOversizedMessage(pendingMessage);
        } else {
            LogManager.error("Upstream Message Failed with unexpected error- " + msg,
                    new LogParams(
                            "Message ID", messageId,
                            "Error", msg));
        }
    }

    /**
     * An unparseable or unknown keyType is counted as a bad message and dropped. Otherwise the
     * steps run in order: store or update the saved copy, parse, set the send-immediate flag,
     * report, schedule, and finally run the type's handler.
     */
    public void dispatchMessage(String messageId, DataPack dataPack,
                                String keyType, String forwardedTo) {
        Message.MessageType messageKind = null;
        boolean isNotification = isNotification(keyType);
        try {
            messageKind = Message.MessageType.fromCode(Integer.parseInt(keyType
                    .replace("", "")));
        } catch (Exception ignored) {
        }
        if (messageKind == null) {
            LogManager.warning("Unsupported Message Received from GCM.", new LogParams(
                    "msg", dataPack.toString(),
                    "Message Type", keyType));
            Stats.increment(context,
                    "$stats_bad_recv_messages");
            return;
        }
        MessageParser parser = messageKind.getParser();

        // isStored is taken before updateStoredMessage, which may remove or replace the saved
        // pack.
        boolean isStored = storeReceived(dataPack, keyType);
        updateStoredMessage(dataPack, keyType);


        final Message message = parser.parse(dataPack);
        message.setId(messageId);

        // If the message has no flag, notifications default to sending at once and other types to
        // buffering.
        boolean sendImmediate;
        if (isNotification) {
            sendImmediate = dataPack.getBoolean(Constants.a(""), true);
        } else {
            sendImmediate = dataPack.getBoolean(Constants.a(""), false);
        }
        String sendMessageId = dataPack.getString(Constants.a(""), "");
        // Notifications set the flag under one constant type and other messages under their own
        // keyType. SendManager reads this flag later to choose between sending now and saving to
        // the DB.
        if (isNotification) {
            SendManager.getInstance(context).setSendImmediate(
                    Constants.a(""), sendImmediate);
        } else {
            SendManager.getInstance(context).setSendImmediate(keyType, sendImmediate);
        }

        // Reportable messages become a MessageRecord payload. SendManager sends it under a
        // constant type, now or buffered, depending on that type's flag.
        if (message.isReportable()) {
            MessageRecord messageRecord = new MessageRecord.MessageRecordBuilder()
                    .build(message);
            SendManager.getInstance(context).sendPack(
                    Constants.a(""), messageRecord.toPayload());
        }
        String scheduleTimeKey =
                Constants.a("");
        // Scheduling needs a ScheduleKind for this type and a send id field equal to the schedule
        // time key. A value of at least 60000 ms schedules, -1 cancels, and any other value is
        // ignored.
        ScheduleKind scheduleKind = ScheduleKind.fromType(keyType);
        if (scheduleKind != null && scheduleTimeKey.equals(sendMessageId)) {
            Long scheduleMillis = 0l;
            try {
                scheduleMillis = dataPack.getLong(scheduleTimeKey);
            } catch (Exception e) {
                scheduleMillis = new Long(dataPack.getAsLong(scheduleTimeKey));
            }
            if (scheduleMillis >= 60 * 1000) {
                // received schedule time is at least 1 min
                Scheduler.getInstance().schedule(context, scheduleKind, scheduleMillis);
            } else if (scheduleMillis == -1) {
                Scheduler.getInstance().cancel(context, scheduleKind);
            }
        }

        // The message is handled when its type has no ScheduleKind or its send id field equals
        // another constant.
        if (scheduleKind == null ||
                Constants.a("").equals(sendMessageId)
                ) {
            Stats.increment(context,
                    "$stats_recv_messages");
            // readLimit is a stored timestamp. If it is unset or more than 60 s old, the message
            // runs only if storeReceived did not just store it. Within 60 s it always runs.
            // Example: set 30 s ago runs even when stored; set 90 s ago with isStored skips.
            long readLimit =
                    PreferenceStore.getInstance(context).getLong(
                            Constants.a(""), -1L);
            long currentTime = new Date().getTime();
            boolean allow;
            if (readLimit == -1 ||
                    currentTime - readLimit > 1000 * 60) {
                allow = !isStored;
            } else {
                allow = true;
            }
            if (allow) {
                // The ReceiveTask is created now, but handle runs inside the EventBus task.
                final ReceiveTask task = messageKind.getHandler().create(context);
                EventBus.getInstance(context).runTask(new BaseTask() {
                    @Override
                    public void doWork(Context context) {
                        task.handle(message);
                    }
                });
            }
        }
    }

    /**
     * The schedule command is applied before any content is dispatched. forwardedTo is read once
     * and passed to every dispatchMessage call.
     */
    public void processIncoming(DataPack dataPack, String messageId) {
        isPlainMessage = true;
        scheduleFromCommand(dataPack);
        String forwardedTo =
                dataPack.getString(
                        Constants.a(""));
        for (int i = 0; i < knownKeys.length; i++) {
            DataPack tmpDict = dataPack.getPack(knownKeys[i]);
            // Parsed before the null check, so every entry must parse even when the message lacks
            // that key.
            int tmpKey = Integer.parseInt(knownKeys[i].substring(1));
            if (tmpDict != null) {
                if (knownKeys[i].equals(Constants.a(""))
                        && !tmpDict.isEmpty()) {
                    isPlainMessage = false;
                }
                // Removed from the outer pack so a later dispatch of the outer message does not
                // carry the nested pack again.
                dataPack.remove(knownKeys[i]);
                if (addResponseFields(tmpDict, messageId, tmpKey)) {
                    Stats.increment(context,
                            "$stats_recv_response");
                } else {
                    dispatchMessage(messageId, tmpDict, knownKeys[i],
                            forwardedTo);
                }
            }
        }
        if (isPlainMessage) {
            String keyType =
                    dataPack
                            .getString(
                                    Constants.a(""));
            // A plain message without a type field cannot be dispatched and is counted as bad.
            if (keyType == null) {
                Stats.increment(
                        context,
                        "$stats_bad_recv_messages");
                return;
            }
            dispatchMessage(messageId, dataPack, keyType, forwardedTo);
        }

    }

    /**
     * Deletes the stored copy of the acknowledged message and warns when the delete affects other
     * than one row (0 if it was never stored or already removed). The acknowledgement is counted
     * either way.
     */
    public void onUpstreamAcked(String messageId) {
        LogManager.info("Upstream Message Sent", new LogParams(
                "Message ID", messageId));
        MessageDatabase db = MessageDatabase.getInstance(context);
        int deletedInDB = db.deleteMessage(messageId);
        if (deletedInDB != 1) {
            LogManager.warning("Removing sent upstream message with msgId=" +
                    messageId + " from DB affected " + deletedInDB + " row " +
                    "instead of expected 1 row.");

        }
        Stats.increment(context,
                "$stats_acked_messages");
    }
}
