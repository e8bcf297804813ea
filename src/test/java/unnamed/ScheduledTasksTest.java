/*
 * Exercises how the SDK schedules tasks through android-job and through the fallback alarm path.
 * Job ids are kept in PreferenceStore under each task's class name, or under Scheduler.KindTask's
 * name plus "#" and the kind. The tests read those ids back to fetch the JobRequest from
 * JobManager and check its interval, network, charging and window.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import co.ronash.pushe.Pushe;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;

import static com.obbetor.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTasksTest extends SdkTestSupport {
    /**
     * One hour in milliseconds, the interval the periodic schedules here request.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Test
    public void alarmRunsTheDueTaskByItsTag() throws Exception {
        // GcmRegisterTask is scheduled through EventBus and also saved in TaskDb as a network task
        // record. The CHECK_TASKS broadcast below turns that record into a service start carrying
        // its tag.
        EventBus.getInstance(app).schedule(GcmRegisterTask.class, (DataPack) null);
        TaskManager.TaskRecord due = new TaskManager.TaskRecord();
        due.setTag(GcmRegisterTask.class.getName());
        due.setNetworkRequired(true);
        due.setDbType(TaskDbType.Kind.DB_TASK_TYPE_NETWORK.getValue());
        new TaskDb(app).save(due);

        new FallbackGcmNetworkManagerReceiver().onReceive(app, new Intent("co.ronash.pushe.CHECK_TASKS"));
        Intent run = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegisterTask.class.getName(), run.getStringExtra("task_tag"));
        // The runner service is created and started with the receiver's intent. The test waits
        // until it stops itself, then expects InstanceIdStore to report status 1.
        Service runner = Robolectric.buildService(FallbackGcmTaskRunner.class, run).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(runner).isStoppedBySelf());
        assertEquals(1, InstanceIdStore.getInstance(app).getStatus());
    }

    @Test
    public void aSecondStartKeepsTheFlushJobAndANewIntervalReplacesIt() {
        PreferenceStore jobIds = PreferenceStore.getInstance(app);
        // A second initialize must keep the periodic flush job's id and its request, but give the
        // register task a new id.
        Pushe.initialize(app, true);
        int flush = jobIds.getInt(FlushDbTask.class.getName(), 0);
        int register = jobIds.getInt(GcmRegisterTask.class.getName(), 0);
        Pushe.initialize(app, true);
        assertEquals(flush, jobIds.getInt(FlushDbTask.class.getName(), 0));
        assertNotNull(JobManager.instance().getJobRequest(flush));
        // a one-off task is replaced
        assertNotEquals(register, jobIds.getInt(GcmRegisterTask.class.getName(), 0));
        // Scheduling the flush task again with an explicit interval replaces its job: a new id is
        // stored and the old request is gone from JobManager.
        EventBus.getInstance(app).schedule(FlushDbTask.class, new JobConfig.Builder().setInterval(HOUR).build());
        assertNotEquals(flush, jobIds.getInt(FlushDbTask.class.getName(), 0));
        assertNull(JobManager.instance().getJobRequest(flush));
    }

    @Test
    public void jobConfigKeepsWhatIsGivenAndTakesTheRestFromTheTask() {
        EventBus.getInstance(app).schedule(FlushDbTask.class, new JobConfig.Builder().setInterval(HOUR).build());
        JobRequest flush = JobManager.instance().getJobRequest(
                PreferenceStore.getInstance(app).getInt(FlushDbTask.class.getName(), 0));
        // Any interval from HOUR up to, but not including, 75 minutes passes, not only exactly
        // HOUR.
        assertTrue(flush.getIntervalMs() >= HOUR && flush.getIntervalMs() < HOUR * 5 / 4);
        // The JobConfig sets only the interval, so CONNECTED and no charging come from FlushDbTask
        // itself.
        assertEquals(JobRequest.NetworkType.CONNECTED, flush.requiredNetworkType());
        assertFalse(flush.requiresCharging());

        // a task without JobSettings takes DefaultJobSettings
        Scheduler.getInstance().schedule(app, ScheduleKind.SYNC_APPS, HOUR);
        JobRequest sync = JobManager.instance().getJobRequest(PreferenceStore.getInstance(app)
                .getInt(Scheduler.KindTask.class.getName() + "#" + ScheduleKind.SYNC_APPS, 0));
        assertEquals(JobRequest.NetworkType.ANY, sync.requiredNetworkType());
        assertTrue(sync.requiresCharging());

        // a one-off job runs within its window of 1 to 30 ms
        EventBus.getInstance(app).schedule(MessageReceiver.class, (DataPack) null);
        JobRequest once = JobManager.instance().getJobRequest(
                PreferenceStore.getInstance(app).getInt(MessageReceiver.class.getName(), 0));
        assertFalse(once.isPeriodic());
        assertEquals(1, once.getStartMs());
        assertEquals(30, once.getEndMs());
    }
}
