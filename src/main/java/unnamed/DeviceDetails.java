package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceDetails {
    private Context context;
    public DeviceDetails(Context context){
        this.context = context;
    }

    public Platform getPlatform(){
        return Platform.ANDROID;
    }

    public DeviceType getDeviceType(){
        boolean isTablet =
                (context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                        Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet)
            return DeviceType.TABLET;
        else
            return DeviceType.PHONE;
    }

    public String getModel(){
        return Build.MODEL;
    }

    public String getManufacturer(){
        return Build.MANUFACTURER;
    }

    public String getOsVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public Point getScreenSize(){
        Point size = new Point();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        size.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return size;
    }
}
