package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListReporter implements ReceiveTask, ResultListener {
    private Context context;

    public AppListReporter(Context context){
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        sendAppBatches();
    }

    @Override
    public void onResult(DownstreamResponse message) {
    }

    private List<SyncAppsMessage> buildBatches(List<AppInfo> apps, int batch_size){
        List<SyncAppsMessage> batches = new ArrayList<>();
        SyncAppsMessage.SyncAppsFactory factory = new SyncAppsMessage.SyncAppsFactory();

        int numBatches = apps.size() / batch_size;
        if ((apps.size() % batch_size) != 0)
            numBatches++;
        for(int i = 0; i < numBatches; i++) {
            List<AppInfo> batchList;
            if (i == numBatches-1)
                batchList = apps.subList(i*batch_size, apps.size());
            else
                batchList = apps.subList(i*batch_size, (i+1)*batch_size);
            batches.add(factory.create(context, batchList));
        }
        return batches;
    }

    private void sortByTimestamp(List<AppInfo> apps) {
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                return app1.compareByTime(app2);
            }
        });
    }

    public List<AppInfo> getAppList(){
        List<AppInfo> apps = new AppInfoCollector(context).getInstalledApps();
        sortByTimestamp(apps);
        return apps;
    }

    public List<SyncAppsMessage> getAppBatches() {
        List<AppInfo> apps = new AppInfoCollector(context).getInstalledApps();
        sortByTimestamp(apps);
        List<SyncAppsMessage> batches = buildBatches(apps, 18);
        return batches;
    }

    public void sendAppBatches(){
        List<SyncAppsMessage> batches = getAppBatches();
        UpstreamSender toServer = new UpstreamSender(context);
        for (SyncAppsMessage batch : batches)
            toServer.sendUpstreamMessage(batch);
    }
}
