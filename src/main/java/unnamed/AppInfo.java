package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.Constants;

public class AppInfo implements Comparable {
    private String versionName;
    private String packageName;
    private String installer;
    private long firstInstallTime;
    private String label;
    private long lastUpdateTime;
    private long sentAt;

    public AppInfo() {
    }

    /**
     * The info of the app that runs this code.
     */
    public AppInfo(Context context) {
        setPackageName(context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setVersionName(packageInfo.versionName);
            setFirstInstallTime(packageInfo.firstInstallTime);
            setLastUpdateTime(packageInfo.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public String getAppDetails() {
        return toParams().toJson();
    }

    public static AppInfo fromParams(DataPack params) {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(params.getString(Constants.a(""), null));
        appInfo.setVersionName(params.getString(Constants.a(""), null));
        appInfo.setInstaller(params.getString(Constants.a(""), null));
        appInfo.setLabel(params.getString(Constants.a(""), null));
        try {
            appInfo.setFirstInstallTime(Long.parseLong(params.getString(Constants.a(""), "")));
        } catch (NumberFormatException e) {
            appInfo.setFirstInstallTime(0);
        }
        try {
            appInfo.setLastUpdateTime(Long.parseLong(params.getString(Constants.a(""), "")));
        } catch (NumberFormatException e) {
            appInfo.setLastUpdateTime(0);
        }
        try {
            appInfo.setSentAt(Long.parseLong(params.getString(Constants.a(""), "")));
        } catch (Exception e) {
            appInfo.setSentAt(System.currentTimeMillis());
        }
        return appInfo;
    }

    public int compareByTime(AppInfo app2){
        if (getFirstInstallTime() > app2.getFirstInstallTime())
            return 1;
        else if (getFirstInstallTime() < app2.getFirstInstallTime())
            return -1;
        else
            return 0;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public DataPack toParams() {
        DataPack meta = new DataPack();
        meta.put(Constants.a(""), packageName);
        meta.put(Constants.a(""), versionName);
        if (installer != null){
            meta.put(Constants.a(""), installer);
        }
        if (firstInstallTime != 0)
            meta.put(Constants.a(""), String.valueOf(firstInstallTime));
        if (lastUpdateTime != 0)
            meta.put(Constants.a(""), String.valueOf(lastUpdateTime));
        if (label != null && !label.equalsIgnoreCase(""))
            meta.put(Constants.a(""), label);
        meta.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
        return meta;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int compareTo(Object o) {
        return compareByTime((AppInfo)o);
    }
}
