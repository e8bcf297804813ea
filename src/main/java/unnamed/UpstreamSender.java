/*
 * Sends upstream messages to GCM, either UpstreamMessage objects through deliverMessage or raw
 * DataPacks through deliverPack. Both add common fields, convert the pack to a Bundle and call
 * GoogleCloudMessaging.send addressed to the sender id at gcm.googleapis.com. A successful send is
 * then recorded in MessageDatabase if that id is not there yet, which is the row GcmMessageHandler
 * later deletes on acknowledgement or reads on error. The public send wrappers catch IOException
 * and UpstreamException, keep the message in MessageStore and start MessageReceiver through the
 * EventBus.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import co.ronash.pushe.Constants;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Upstream Message delivery helper
 */
public class UpstreamSender {
    private Context context;
    /**
     * Created on first use in addCommonFields and reused for later sends by this instance.
     */
    private ExtraStore extraStore;

    public UpstreamSender(Context context) {
        this.context = context;
    }

    /**
     * Stores the failed message, then starts MessageReceiver with a pack that holds only its id.
     */
    private void storeAndNotify(UpstreamMessage message) {
        MessageStore.getInstance().storeMessage(context, message);
        DataPack dataPack = new DataPack();
        dataPack.putString(Constants.a(""), message.getId());
        EventBus.getInstance(context).startTask(MessageReceiver.class, dataPack);
    }

    private void addCommonFields(DataPack dataPack) {
        // A missing instance id resets the token state to 0 and starts TokenResetter, but this
        // send still goes ahead with whatever id the store returns next.
        if (InstanceIdStore.getInstance(context).getInstanceId() == null) {
            LogManager.error("InstanceId is null, resetting token state to 0.");
            InstanceIdStore.getInstance(context).setTokenState(context, 0);
            new TokenResetter(context).startSyncTask();
        }
        AppInfo appInfo = new AppInfo(context);
        dataPack.putString(Constants.a(""), InstanceIdStore.getInstance(context).getInstanceId());
        dataPack.putString(Constants.a(""), appInfo.getAppDetails());
        dataPack.putString(Constants.a(""),
                String.valueOf(System.currentTimeMillis()));
        if (this.extraStore == null) {
            this.extraStore = new ExtraStore(context);
        }
        DataPack appExtra = this.extraStore.getExtras();
        // App extras are attached only when there is at least one value.
        if (appExtra != null && appExtra.values().size() > 0) {
            dataPack.putPack(Constants.a(""), appExtra);
        }

        // The device id is added only on API 26 or higher; if the lookup throws, an empty string
        // is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String androidId = "";
            try{
                androidId = DeviceIdProvider.getInstance(context).getDeviceId();
            } catch (Exception e) {

            }
            dataPack.putString(Constants.a(""), androidId);
        }
    }

    /**
     * Only IOException and UpstreamException are caught and stored for retry; any other exception
     * propagates.
     */
    public void sendUpstreamMessage(UpstreamMessage message) {
        try {
            deliverMessage(message);
        } catch (IOException | UpstreamException e) {
            LogManager.error("Sending Upstream Message failed in UpstreamSender" +
                            ".sendMessage() - " + e.getLocalizedMessage(),
                    new LogParams(
                            "Message ID", message.getId(),
                            "Message", message.toPayload().toJson()
                    ));
            storeAndNotify(message);
        }
    }

    /**
     * The id is read before delivery. On failure the pack is stored under it and handed to
     * MessageReceiver, with any common fields deliverPack had already added.
     */
    public void sendPackMessage(DataPack dataDictionary) {
        String messageId = dataDictionary.getString(Constants.a(""));
        try {
            deliverPack(dataDictionary);
        } catch (IOException | UpstreamException e) {
            LogManager.error("Sending Upstream Message failed in UpstreamSender" +
                            ".sendMessage() - " + e.getLocalizedMessage(),
                    new LogParams(
                            "Message ID", messageId,
                            "Message Type",
                            "Refactored Upstream Message"
                    ));
            MessageStore.getInstance().storeWithId(context,
                    dataDictionary, messageId);
            EventBus.getInstance(context).startTask(MessageReceiver.class, dataDictionary);
        }
    }

    /**
     * The attempt is counted first. The DB row and the sent count follow only if send did not
     * throw.
     */
    public void deliverMessage(UpstreamMessage message) throws IOException,
            UpstreamException {
        Stats.increment(this.context, "$stats_send_attempts");
        DataPack dataPack = message.toPayload();
        addCommonFields(dataPack);
        Bundle msg = BundleConverter.toBundle(dataPack);
        LogManager.info("Sending Upstream Message", new LogParams(
                "Message ID", message.getId(),
                "Data", msg.toString(),
                "Size", String.valueOf(dataPack.toJson().length())
        ));
        GoogleCloudMessaging
                .getInstance(context)
                .send(InstanceIdStore.getInstance(context).getSenderId() + "@gcm.googleapis.com",
                        message.getId(), msg);

        MessageDatabase db =
                MessageDatabase.getInstance(context);
        db.open();
        // The contains check keeps a message sent again under the same id from getting a second
        // row.
        if (!db.contains(message.getId())) {
            db.insert(message);
            LogManager.debug("Sent Upstream Message stored in DB",
                    new LogParams(
                            "Message ID", message.getId(),
                            "Size", String.valueOf(
                                    dataPack.toJson().length())
                    ));

        }
        Stats.increment(this.context,
                "$stats_sent_messages");
    }

    public void deliverPack(DataPack dataDictionary) throws
            UpstreamException, IOException {
        Stats.increment(context, "$stats_send_attempts");
        addCommonFields(dataDictionary);
        Bundle msg = BundleConverter.toBundle(dataDictionary);

        // Read after the common fields are added, and used both as the GCM message id and as the
        // DB key.
        String remoteMessageId = dataDictionary.getString(Constants.a(""));
        LogManager.info("Sending Upstream Message", new LogParams(
                "Message ID", remoteMessageId,
                "Message Type", UpstreamMessage.MessageType.REFACTORED_UPSTREAM
                .toString(),
                "Data", msg.toString(),
                "Size", String.valueOf(dataDictionary.toJson().getBytes().length)
        ));

        GoogleCloudMessaging
                .getInstance(context)
                .send(InstanceIdStore.getInstance(context).getSenderId() + "@gcm.googleapis.com",
                        remoteMessageId, msg);
        MessageDatabase db = MessageDatabase.getInstance(context);
        db.open();
        if (!db.contains(remoteMessageId)) {
            db.insert(dataDictionary, remoteMessageId);
            LogManager.debug("Sent Upstream Message stored in DB",
                    new LogParams(
                            "Message ID", remoteMessageId,
                            "Message Type ", "refactored upstream",
                            "Size", String.valueOf(
                                    dataDictionary.toJson().getBytes().length)
                    ));

        }
    }
}
