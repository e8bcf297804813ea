/*
 * Routes outgoing data, per type, either straight to UpstreamSender or into a SendStore buffer,
 * based on a send-immediate flag in PreferenceStore. The immediate path wraps the item in a
 * one-element PackList inside a ScheduledBatch and sends it at once. The buffered path inserts
 * into SendStore, then flushIfFull reads a running size under "_$_sch_total_size" and calls
 * flushAll(false) at 3000. flushAll sends batches of at least 3000 bytes, clears the store and the
 * total, and then either sends or re-stores the remainder. The single instance always holds the
 * context from the latest getInstance call.
 */
package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

import java.util.Map;

/**
 * Helper class to efficiently send data to gcm service
 */
public class SendManager {
    private static SendManager instance;
    private Context context;

    public SendManager(Context context) {
        this.context = context;
    }

    /**
     * Created once under the class lock, but every call swaps in the caller's context, so later
     * work uses the most recent one.
     */
    public static SendManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SendManager.class) {
                if (instance == null) {
                    instance = new SendManager(context);
                }
            }
        }
        instance.setContext(context);
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Synchronized like the save and flush methods, so only one of them runs at a time. The flush
     * happens once the stored total reaches 3000.
     */
    private synchronized void flushIfFull() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        long currentSize = prefs.getInt("_$_sch_total_size", 0);
        if (currentSize >= 3000L) {
            flushAll(false);
        }
    }

    /**
     * Sends at once despite its name: the string is wrapped in a pack keyed by its type, then goes
     * through storePack.
     */
    private void storeString(String type, String data) {
        DataPack pack = new DataPack();
        pack.putString(type, data);
        storePack(type, pack);
    }

    /**
     * Builds a ScheduledBatch from an empty pack, puts the list under its type and sends it now.
     * UpstreamSender.sendPackMessage handles any failure.
     */
    private void storeList(String type, PackList listPack) {
        DataPack dataDictionary = new DataPack();
        DataPack scheduledBatch = new ScheduledBatch.ScheduledBatchBuilder()
                .build(dataDictionary);
        scheduledBatch.putList(type, listPack);
        UpstreamSender sender = new UpstreamSender(getContext());
        sender.sendPackMessage(scheduledBatch);
    }

    private void storePack(String type, DataPack pack) {
        PackList packList = new PackList();
        packList.addPack(pack);
        storeList(type, packList);
    }

    private boolean isEnabled(String type) {
        return true;
    }

    /**
     * Logged only when the insert returns a positive id, but the size check runs in every case.
     */
    private synchronized void saveStringToDb(String type, String data) {
        SendStore store = new SendStore(getContext());
        long id = store.insertString(data, type);
        if (id > 0) {
            LogManager.info("SendManager saved string to DB",
                    new LogParams(
                            "Type", type,
                            "data", data,
                            "size", String.valueOf(data.getBytes().length)));
        }
        flushIfFull();
    }

    /**
     * The insert result is not checked; the log and the size check always run.
     */
    private synchronized void saveListToDb(String type, PackList listPack) {
        SendStore store = new SendStore(getContext());
        store.insertList(listPack, type);
        LogManager.info("SendManager saved ListPack to DB",
                new LogParams(
                        "Type", type,
                        "listPack", listPack.toJson(),
                        "size", String.valueOf(listPack.toJson().getBytes().length)));
        flushIfFull();
    }

    private synchronized void savePackToDb(String type, DataPack pack) {
        SendStore store = new SendStore(getContext());
        long id = store.insertPack(pack, type);
        if (id > 0) {
            LogManager.info("SendManager saved pack to DB",
                    new LogParams(
                            "Type", type,
                            "data", pack.toJson(),
                            "size", String.valueOf(pack.toJson().getBytes().length)));
        }
        flushIfFull();
    }

    /**
     * sendString, sendList and sendPack share one rule: if the type's flag is set, send now,
     * otherwise buffer in the DB.
     */
    public void sendString(String type, String data) {
        if (!isEnabled(type)) {
            return;
        }
        if (isSendImmediate(type)) {
            storeString(type, data);
        } else {
            saveStringToDb(type, data);
        }
    }

    public void sendList(String type, PackList listPack) {
        if (!isEnabled(type)) {
            return;
        }
        if (isSendImmediate(type)) {
            storeList(type, listPack);
        } else {
            saveListToDb(type, listPack);
        }
    }

    public void sendPack(String type, DataPack pack) {
        if (!isEnabled(type)) {
            return;
        }
        if (isSendImmediate(type)) {
            storePack(type, pack);
        } else {
            savePackToDb(type, pack);
        }
    }

    /**
     * Stored under "$send_immediate_" plus the type; isSendImmediate reads the same key.
     */
    public void setSendImmediate(String type, boolean sendImmediate) {
        PreferenceStore prefs =
                PreferenceStore.getInstance(getContext());
        prefs.putBoolean("$send_immediate_" + type, sendImmediate);
    }

    /**
     * For each stored type, items are added to that type's list in the current batch. When getPack
     * throws ClassCastException the item is taken as a string instead. Sizes are counted in bytes
     * of JSON or string. Example: 1200, 1000 and 900 bytes add up to 3100 on the third item, so
     * all three are sent and a new batch begins. After the loop the store and the total are
     * cleared. If all is true and anything is left, the rest is sent; if all is false, the
     * leftover lists are written back to SendStore.
     */
    public synchronized void flushAll(boolean all) {
        SendStore store = new SendStore(getContext());
        Map<String, PackList> packMap = store.loadAll();
        UpstreamSender sender = new UpstreamSender(getContext());

        long currentBatchSize = 0;
        DataPack currentBatch = new DataPack();

        for (String type : packMap.keySet()) {
            for (int i = 0; i < packMap.get(type).size(); ++i) {
                // Lists are created only when needed, so each batch holds just the types that have
                // items in it.
                if (!currentBatch.containsKey(type)) {
                    currentBatch.put(type, new PackList());
                }
                int packSize = 0;
                try {
                    DataPack pack = packMap.get(type)
                            .getPack(i);
                    currentBatch.getList(type).addPack(pack);
                    packSize = pack.toJson().getBytes().length;
                } catch (ClassCastException e) {
                    String data =
                            packMap.get(type).getString(i);
                    currentBatch.getList(type).addString(data);
                    packSize = data.getBytes().length;
                }
                currentBatchSize += packSize;
                if (currentBatchSize >= 3000L) {
                    DataPack scheduledBatch = new
                            ScheduledBatch.ScheduledBatchBuilder()
                            .build(currentBatch);
                    sender.sendPackMessage(scheduledBatch);
                    currentBatch = new DataPack();
                    currentBatchSize = 0;
                }
            }
        }
        store.clear();
        PreferenceStore.getInstance(context).putInt("_$_sch_total_size", 0);
        if (all && currentBatchSize > 0) {
            DataPack scheduledBatch = new ScheduledBatch.ScheduledBatchBuilder()
                    .build(currentBatch);
            sender.sendPackMessage(scheduledBatch);
        } else if (!all) {
            for (String type : currentBatch.keySet()) {
                store.insertList(currentBatch.getList(type), type);
            }
        }
    }

    /**
     * With no stored flag, one constant type defaults to sending at once and every other type
     * defaults to buffering.
     */
    public boolean isSendImmediate(String type) {
        if (type.equals(Constants.a(""))) {
            return PreferenceStore.getInstance(getContext()).getBoolean(
                    "$send_immediate_" + type, true
            );
        } else {
            return PreferenceStore.getInstance(getContext()).getBoolean(
                    "$send_immediate_" + type, false
            );
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
