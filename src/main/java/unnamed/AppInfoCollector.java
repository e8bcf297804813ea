/*
 * Reads package data from the PackageManager. getInstalledApps builds one AppInfo for each
 * non-system package, with its name, version, install and update times, label and installer.
 * getInstallerPackage returns the installer of this app itself. As a ReceiveTask, handle answers a
 * server message: it lists the packages that have a receiver for the GCM receive intent and sends
 * that list upstream through UpstreamSender.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoCollector implements ReceiveTask {
    private Context context;

    public AppInfoCollector(Context context){
        this.context = context;
    }

    public List<AppInfo> getInstalledApps(){
        List<AppInfo> installedApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // FLAG_SYSTEM is bit value 1, so the masked result is 1 exactly for system packages,
            // which are skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setFirstInstallTime(packageInfo.firstInstallTime);
            appInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
            // Only a label given as plain text in the manifest appears here; a label given as a
            // resource leaves this null.
            CharSequence label = packageInfo.applicationInfo.nonLocalizedLabel;
            appInfo.setLabel(label == null ? null : label.toString());
            try {
                // The PackageManager throws IllegalArgumentException for a package that is no
                // longer installed, for example one removed after the list was taken; the
                // installer then stays unset.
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
            // Null as well when the platform has no installer recorded.
            return null;
        }
    }

    /**
     * Sends the apps that can receive GCM push messages.
     */
    @Override
    public void handle(Message message) {
        List<AppInfo> receivers = new ArrayList<>();
        // Flag 0 returns every matching receiver, one entry each, so a package with several
        // receivers appears more than once.
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(
                new Intent("com.google.android.c2dm.intent.RECEIVE"), 0)) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(receiver.activityInfo.packageName);
            receivers.add(appInfo);
        }
        // The message content is never read; its arrival alone triggers the send.
        new UpstreamSender(context).sendUpstreamMessage(
                new SyncAppsMessage.SyncAppsFactory().create(context, receivers));
    }
}
