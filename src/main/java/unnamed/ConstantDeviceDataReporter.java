/*
 * A ReceiveTask that collects manufacturer, model, OS version, device type and screen size from
 * DeviceDetails into one DataPack. It then hands that pack to SendManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;

import co.ronash.pushe.Constants;

/**
 * Answers with the device's constant data.
 */
public class ConstantDeviceDataReporter implements ReceiveTask {
    private Context context;

    public ConstantDeviceDataReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        // The incoming message is not read; its arrival alone triggers the report.
        DeviceDetails device = new DeviceDetails(context);
        Point screen = device.getScreenSize();
        DataPack data = new DataPack();
        data.put(Constants.a(""), device.getManufacturer());
        data.put(Constants.a(""), device.getModel());
        data.put(Constants.a(""), device.getOsVersion());
        // The enum is sent as its value, not its name.
        data.put(Constants.a(""), device.getDeviceType().getValue());
        // Width and height go in as ints from the Point.
        data.put(Constants.a(""), screen.x);
        data.put(Constants.a(""), screen.y);
        SendManager.getInstance(context).sendPack(Constants.a(""), data);
    }
}
