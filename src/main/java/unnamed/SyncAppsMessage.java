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
            applyType(message);
            message.setApps(syncApps);
            return message;
        }

        @Override
        public UpstreamMessage decode(ParamMap payload) {
            SyncAppsMessage message = new SyncAppsMessage();
            applyBase(message, payload);
            DeviceInfo paramsList = payload.getList(Constants.a(""), null);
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
    public ParamMap toPayload() {
        DeviceInfo paramList = new DeviceInfo();
        if(apps != null)
            for(AppInfo appInfo : apps){
                paramList.add(appInfo.toParams());
            }

        ParamMap payload = super.toPayload();
        payload.put(Constants.a(""), paramList);
        return payload;
    }

    @Override
    public MessageType getType() {
        return MessageType.SYNC_APPS;
    }
}
