package co.ronash.pushe;

import android.app.Application;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obbetor.app.AppTestSupport;
import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import unnamed.FlushDbTask;
import unnamed.GcmRegisterTask;
import unnamed.InstanceIdStore;
import unnamed.MessageDatabase;
import unnamed.PreferenceStore;
import unnamed.SdkTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PusheTest extends AppTestSupport {

    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void mainScreenStartsTheSdkAndStays() throws Exception {
        MainActivity main = startApp();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.viewpager));
        PreferenceStore jobIds = PreferenceStore.getInstance(main);
        JobRequest register = JobManager.instance().getJobRequest(jobIds.getInt(GcmRegisterTask.class.getName(), 0));
        JobRequest flush = JobManager.instance().getJobRequest(jobIds.getInt(FlushDbTask.class.getName(), 0));
        assertFalse(register.isPeriodic());
        assertTrue(flush.getIntervalMs() >= TimeUnit.DAYS.toMillis(1));
    }

    @Test
    public void registerJobSavesATokenAndSendsTheRegisterMessage() {
        Application app = RuntimeEnvironment.getApplication();
        GoogleCloudMessaging.SENT.clear();
        Pushe.initialize(app, true);
        assertEquals(Job.Result.SUCCESS, SdkTestSupport.runJob(app, GcmRegisterTask.class.getName()));
        assertEquals(1, InstanceIdStore.getInstance(app).getStatus());
        assertTrue(InstanceIdStore.getInstance(app).getToken().length() >= 100);
        Bundle sent = GoogleCloudMessaging.SENT.get(0);
        // no sender id is set anywhere, so the message goes to "null@..."
        assertEquals("null@gcm.googleapis.com", sent.getString("to"));
        assertTrue(MessageDatabase.getInstance(app).contains(sent.getString("message_id")));
    }
}
