package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppInfoCollector2 {
    private Context context;

    public AppInfoCollector2(Context context){
        this.context = context;
    }

    public List<AppInfo> getInstalledApps(){
        List<AppInfo> installedApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
            appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
            appInfo.setLabel(String.valueOf(packageInfo.applicationInfo.nonLocalizedLabel));
            try {
                appInfo.setInstaller(pm.getInstallerPackageName(packageInfo.packageName));
            } catch (IllegalArgumentException ignored){}
            installedApps.add(appInfo);
        }
        return installedApps;
    }

    public String getInstallerPackage() {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e){
            return null;
        }
    }
}
