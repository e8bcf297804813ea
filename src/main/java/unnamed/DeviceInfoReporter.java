package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.Constants;

public class DeviceInfoReporter implements ReceiveTask{
    private Context context;

    public DeviceInfoReporter(Context _ctx){
        this.context = _ctx;
    }

    private void scheduleReport(){
        PackList packs = new PackList();
        packs.add(buildReport());

        DataPack upstreamMessage = new DataPack();
        upstreamMessage.put(Constants.a(""), packs);
        upstreamMessage.put(Constants.a(Constants.a("")), MessageFactory.newMessageId());

        final DataPack pack = upstreamMessage;
        EventBus.getInstance(context).run(new BaseTask() {
            @Override
            public void doWork(Context context) {
                UpstreamSender toServer = new UpstreamSender(context);
                toServer.sendPackMessage(pack);
            }
        });
    }

    public DataPack buildReport(){
        DeviceDetails device = new DeviceDetails(context);
        DataPack metadata = new DataPack();
        metadata.put(Constants.a(""), device.getOsVersion());
        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            metadata.put(Constants.a(""), pInfo.versionName);
            metadata.put(Constants.a(""), pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.warning("");
        }
        metadata.put(Constants.a(""), "");
        metadata.put(Constants.a(""), 10040);
        metadata.put(Constants.a(""), PackageUtils.getAppId(context));
        metadata.put(Constants.a(""),
                IdentityUtils.getIdentity(context));
        String deviceId = IdentityUtils.getAdvertisingId(context);
        if (deviceId != null && !deviceId.isEmpty()) {
            metadata.put(Constants.a(""), IdentityUtils.getAdvertisingId(context));
        }

        // Add our installation package to the data pack
        String installer = new AppInfoCollector(context).getInstallerPackage();
        if (installer != null)
            metadata.put(Constants.a(""), installer);
        else
            metadata.put(Constants.a(""),
                    Constants.a(""));

        String deviceFingerprint = "";
        try {
            deviceFingerprint = DeviceIdProvider.getInstance(context).getDeviceId();
        } catch (Exception ignored) {}
        if (!deviceFingerprint.isEmpty()){
            metadata.put(Constants.a(""),
                    deviceFingerprint);
        }
        metadata.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
        return metadata;
    }

    @Override
    public void handle(Message message) {
        scheduleReport();
    }
}
