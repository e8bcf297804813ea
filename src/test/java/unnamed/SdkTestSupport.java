/*
 * Base class for the Robolectric tests. setUpDevice runs before every test and clears the static
 * instances before the application is fetched, so no singleton keeps an earlier test's objects.
 * The static helpers serve subclasses: runJob executes a scheduled job and returns its result, and
 * frameIn finds where an exception passed through a class.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Gives the device its Android id and the SDK fresh singletons, starts the SDK's logging as
 * Pushe.initialize does, empties the GCM outbox, and runs the SDK's android-job jobs as the
 * platform's job service does.
 */
public abstract class SdkTestSupport {
    public static final String ANDROID_ID = "9774d56d682e549c";
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        LogManager.initialize(app);
        GoogleCloudMessaging.SENT.clear();
    }

    /** Drops the SDK's one-per-process objects, which still hold an earlier test's application. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{EventBus.class, MessageDatabase.class}) {
            // Sets each class's private static field instance to null through reflection. A class
            // without that field makes the setup throw NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the job the SDK scheduled under the tag (it keeps the job's id under the tag). */
    public static Job.Result runJob(Context context, String tag) {
        // A tag that was never scheduled reads as job id 0.
        int jobId = PreferenceStore.getInstance(context).getInt(tag, 0);
        JobProxy.Common job = new JobProxy.Common(
                Robolectric.setupService(PlatformJobService.class), new JobCat("test"), jobId);
        return job.executeJobRequest(job.getPendingRequest(true, true), null);
    }

    /** The method of the class's first frame in the throwable's stack. */
    public static String frameIn(Class<?> type, Throwable e) {
        // Frames are searched from the top, so the innermost call in the class wins; null when the
        // class never appears.
        for (StackTraceElement frame : e.getStackTrace())
            if (frame.getClassName().equals(type.getName()))
                return frame.getMethodName();
        return null;
    }
}
