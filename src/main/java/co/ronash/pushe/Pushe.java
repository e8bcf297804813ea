/*
 * Entry point that starts the push SDK in a single static call, holding no state of its own.
 */
package co.ronash.pushe;

import android.content.Context;

import unnamed.DataPack;
import unnamed.EventBus;
import unnamed.FlushDbTask;
import unnamed.GcmRegisterTask;
import unnamed.LogManager;

public class Pushe {
    /**
     * Starts the SDK: its logging, its job scheduler, the GCM registration and the daily flush
     * of batched reports. The flag is taken but not used.
     */
    public static void initialize(Context context, boolean flag) {
        // Logging is set up before any task is scheduled.
        LogManager.initialize(context);
        EventBus eventBus = EventBus.getInstance(context);
        // Both tasks are scheduled without a data pack; when they run is left to the event bus.
        eventBus.schedule(GcmRegisterTask.class, (DataPack) null);
        eventBus.schedule(FlushDbTask.class, (DataPack) null);
    }
}
