/*
 * Gives every Robolectric test its own ApiServer on a free port and points AppUtils.BASE_URL at
 * it, so every request the app sends reaches that server. After each test it stops that server and
 * any HttpServer made by answering(), cancels the screens' Timers, and drains the main looper
 * until it has been quiet for 100 ms. Tests drive screens with startApp, next and started, which
 * all wait through waitFor. waitFor advances the main looper's clock while Volley's threads
 * deliver answers. serveData and restartServer replace the server in place on the same port, so
 * BASE_URL stays valid.
 */
package com.obbetor.app;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.activity.LoginUserActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import apiserver.ApiServer;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in API server for each test, points the app at it, and runs the main looper
 * while the app's requests are answered on Volley's threads.
 */
public abstract class AppTestSupport {
    /**
     * The current server. It is replaced, never just cleared, by restartServer and serveData, so
     * subclasses must read it again after either call rather than keep an earlier reference.
     */
    protected ApiServer server;
    /**
     * Every HttpServer that answering() started in this test, kept so that stopServer can stop
     * them all.
     */
    private final List<HttpServer> others = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The chosen URL is written to the static
        // BASE_URL before the test body builds any activity.
        server = ApiServer.start(0);
        AppUtils.BASE_URL = server.baseUrl();
    }

    /**
     * Stops the server and the Timers that the test's screens leave running, then runs what the
     * app's threads still post to the main looper, while this test's application is in place.
     */
    @After
    public void stopServer() throws Exception {
        // The servers go first, so that any request still in flight fails instead of being
        // answered while the looper is drained below.
        server.stop();
        for (HttpServer other : others)
            other.stop(0);
        stopTimers();
        // Quiet timer: the loop ends only after 100 ms of wall time with nothing pending. Each
        // time the looper is found busy, the timer restarts, so a callback posted at 60 ms pushes
        // the exit to at least 160 ms.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 100) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            // The short sleep gives Volley's background threads time to post their results before
            // the next check.
            Thread.sleep(5);
        }
    }

    /** Restarts the server on its port, with its seed data changed as given. */
    public void serveData(Consumer<JsonObject> change) throws Exception {
        JsonObject data;
        // The seed data is read from a path relative to the test's working directory and parsed
        // into a mutable Gson tree.
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/apiserver/data.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        // The change edits the parsed tree in place. Nothing is written back to the seed file.
        change.accept(data);
        // The changed data goes to a temporary file, so the shared seed stays untouched for other
        // tests, and the file is removed when the JVM exits.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            out.write(data.toString());
        }
        // The property is set only for the length of this restart. The finally block clears it
        // even if the restart throws, so servers started later in other tests use the default data
        // again.
        System.setProperty("apiserver.data", file.getPath());
        try {
            restartServer();
        } finally {
            System.clearProperty("apiserver.data");
        }
    }

    /** The server restarted on its port: it holds its data again and no login tokens. */
    public void restartServer() throws Exception {
        // The old server must stop first to free the port. The port is taken from BASE_URL, so
        // URLs the app has already built keep working.
        server.stop();
        server = ApiServer.start(URI.create(AppUtils.BASE_URL).getPort());
    }

    /** The base URL of a server on this machine that answers every request with the given body. */
    public String answering(String body) throws Exception {
        // Bound to loopback on a system-chosen port. A backlog of 0 leaves the queue length to the
        // system default.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            // The length header is the byte count, not the character count. For example,
            // "<html>busy</html>" is 17 bytes, and any multi-byte text would differ from its
            // String length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        others.add(other);
        // The trailing slash matches the form of the base URL the app joins paths onto.
        return "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    /** The ad screen's picture slider and the login screen's resend countdown tick on Timers. */
    private static void stopTimers() throws Exception {
        // ActivityThread keeps its launched activities in the private map mActivities. Reading
        // that map reaches every activity this test built, including ones already finishing.
        Field records = ActivityThread.class.getDeclaredField("mActivities");
        records.setAccessible(true);
        for (Object record : ((Map<?, ?>) records.get(RuntimeEnvironment.getActivityThread())).values()) {
            Field field = record.getClass().getDeclaredField("activity");
            field.setAccessible(true);
            Activity activity = (Activity) field.get(record);
            // The slider is looked up only on an AdsActivity. findViewById can still give null,
            // and then it is skipped.
            View slider = activity instanceof AdsActivity ? activity.findViewById(R.id.slider_activity_ads_img) : null;
            if (slider != null)
                ((SliderLayout) slider).stopAutoCycle();
            if (activity instanceof LoginUserActivity) {
                // countdownTimer is private. It stays null until the countdown has started, hence
                // the null check below.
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
        waitFor(condition, 20000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The timeout is measured in wall time, not in looper time. The condition is checked
        // before any idling, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass moves the looper's clock 100 ms, so delayed tasks run much faster than
            // real time. For example, a task posted 1 second ahead runs after about 10 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The launcher activity, run through its start-up loads into the main screen. */
    public static MainActivity startApp() throws Exception {
        // The launch intent comes from the manifest, so this follows whichever activity is marked
        // as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the activity through create, start and resume.
        final Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The wait uses peek so nothing is consumed. getNextStartedActivity on the next line then
        // takes the intent off the splash's queue.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Waits for the activity to start another screen and returns that screen's intent. */
    public static Intent started(final Activity activity) throws Exception {
        // Started intents are queued per activity. Peeking waits without consuming, and the get
        // then removes the intent, so repeated calls return successive screens in the order they
        // were started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen the activity starts, which must be of the given class, built and shown. */
    public static <T extends Activity> T next(Activity activity, Class<T> screen) throws Exception {
        Intent intent = started(activity);
        // A wrong screen fails here with both class names shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list has at least the given number of rows, and returns it. */
    public static RecyclerView waitForRows(final RecyclerView list, final int rows) throws Exception {
        // The adapter may still be null until the first answer arrives and the screen sets it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        // Robolectric lays nothing out by itself, so the list would have no child views. Measuring
        // with 0 specs (unspecified) and laying out at 1080×1920 creates the rows of the first
        // screenful, so getChildAt works.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if no view has that id.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
