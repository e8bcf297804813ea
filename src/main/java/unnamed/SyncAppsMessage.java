/*
 * Upstream message carrying a list of AppInfo entries. SyncAppsFactory builds one with a new id,
 * or decodes one from a stored payload by mapping each nested pack through AppInfo.fromParams;
 * toPayload maps the entries back with toParams. SyncAppsParser creates a minimal downstream
 * Message of type SYNC_APPS that holds only the common fields.
 */
package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.List;

public class SyncAppsMessage extends UpstreamMessage{
    private List<AppInfo> apps;

    public static class SyncAppsFactory extends MessageFactory{

        public SyncAppsMessage create(Context context, List<AppInfo> syncApps) {
            SyncAppsMessage message = new SyncAppsMessage();
            applyNewId(message);
            message.setApps(syncApps);
            return message;
        }

        @Override
        public UpstreamMessage decode(DataPack payload) {
            SyncAppsMessage message = new SyncAppsMessage();
            applyBase(message, payload);
            PackList paramsList = payload.getList(Constants.a(""), null);
            // If no list is stored, apps stays null.
            if(paramsList != null){
                List<AppInfo> appInfos = new ArrayList<>();
                for(int i=0; i<paramsList.size(); i++){
                    appInfos.add(AppInfo.fromParams(paramsList.get(i)));
                }
                message.setApps(appInfos);
            }
            return message;
        }
    }


    public void setApps(List<AppInfo> syncApps) {
        this.apps = syncApps;
    }


    @Override
    public DataPack toPayload() {
        // Null apps still produces an empty list, so a message with null apps round-trips to an
        // empty list, not null.
        PackList paramList = new PackList();
        if(apps != null)
            for(AppInfo appInfo : apps){
                paramList.add(appInfo.toParams());
            }

        DataPack payload = super.toPayload();
        payload.put(Constants.a(""), paramList);
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.SYNC_APPS;
    }

    public static class SyncAppsParser extends MessageParser {
        @Override
        public Message parse(DataPack payload) {
            // The anonymous subclass keeps nothing beyond the common fields.
            Message message = new Message() {
                @Override
                public Message.MessageType getType() {
                    return Message.MessageType.SYNC_APPS;
                }
            };
            applyCommonFields(message, payload);
            return message;
        }
    }
}
