package com.obbetor.app;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.activity.LoginUserActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in API server for each test, points the app at it, and runs the main looper
 * while the app's requests are answered on Volley's threads.
 */
public abstract class AppTestSupport {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        AppUtils.BASE_URL = server.baseUrl();
    }

    /**
     * Stops the server and the Timers that the test's screens leave running, then runs what the
     * app's threads still post to the main looper, while this test's application is in place.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        stopTimers();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 100) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(5);
        }
    }

    /** The ad screen's picture slider and the login screen's resend countdown tick on Timers. */
    private static void stopTimers() throws Exception {
        Field records = ActivityThread.class.getDeclaredField("mActivities");
        records.setAccessible(true);
        for (Object record : ((Map<?, ?>) records.get(RuntimeEnvironment.getActivityThread())).values()) {
            Field field = record.getClass().getDeclaredField("activity");
            field.setAccessible(true);
            Activity activity = (Activity) field.get(record);
            View slider = activity instanceof AdsActivity ? activity.findViewById(R.id.slider_activity_ads_img) : null;
            if (slider != null)
                ((SliderLayout) slider).stopAutoCycle();
            if (activity instanceof LoginUserActivity) {
                Field countdown = LoginUserActivity.class.getDeclaredField("countdownTimer");
                countdown.setAccessible(true);
                Timer timer = (Timer) countdown.get(activity);
                if (timer != null)
                    timer.cancel();
            }
        }
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The launcher activity, run through its start-up loads into the main screen. */
    public static MainActivity startApp() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Waits for the activity to start another screen and returns that screen's intent. */
    public static Intent started(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen the activity starts, which must be of the given class, built and shown. */
    public static <T extends Activity> T next(Activity activity, Class<T> screen) throws Exception {
        Intent intent = started(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list has at least the given number of rows, and returns it. */
    public static RecyclerView waitForRows(final RecyclerView list, final int rows) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
