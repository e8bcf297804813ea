/*
 * Schedules tasks by tag through the android-job library's JobManager and stores each job id in
 * PreferenceStore under its tag, which is how cancel and isScheduled find it later. A positive
 * interval gives a periodic job and any other value a one-off job with an execution window; both
 * kinds get the same charging and network constraints. The scheduler registers itself as the job
 * creator, so when a job fires the library calls create, which returns a TagJob for that tag.
 */
package unnamed;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class GcmJobScheduler implements JobCreator, JobScheduler {

    public GcmJobScheduler(Context context) {
        JobManager.create(context);

        com.evernote.android.job.JobConfig.setLogcatEnabled(false);
        com.evernote.android.job.JobConfig.setForceAllowApi14(true);

        // Turns off the GCM-backed API inside the library, so the library uses one of its other
        // APIs.
        com.evernote.android.job.JobConfig.setApiEnabled(JobApi.GCM, false);

        JobManager.instance().addJobCreator(this);
    }

    @Override
    public Job create(String tag) {
        return new TagJob(tag);
    }

    @Override
    public void cancel(Context context, String tag) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);

        if (prefs.contains(tag)) {
            int jobId = prefs.getInt(tag, 0);

            // A stored id of 0, which is also the read default, means no job was recorded for this
            // tag.
            if (jobId > 0) {
                JobManager.create(context).cancel(jobId);
                LogManager.debug("Cancel job :" + jobId);
            }
        }
    }

    @Override
    public boolean isScheduled(Context context, String tag) {
        int jobId = PreferenceStore.getInstance(context).getInt(tag, 0);
        // True only if an id was stored and the library still holds a request for it.
        return jobId > 0 && JobManager.instance().getJobRequest(jobId) != null;
    }

    @Override
    public void schedule(Context context, String tag, JobConfig jobConfig) {

        // The interval must be non-null, for example after applyDefaults, because the comparison
        // below unboxes it.
        assert jobConfig.getInterval() != null;

        int jobId = jobConfig.getInterval() > 0L ? buildPeriodic(tag, jobConfig).schedule() : buildOneOff(tag, jobConfig).schedule();
        PreferenceStore.getInstance(context).putInt(tag, jobId);
    }

    private void applyCommon(JobRequest.Builder builder, JobConfig jobConfig) {
        builder.setRequiresCharging(jobConfig.getRequiresCharging());
        // Both flags are unboxed here, so they must be set.
        builder.setRequiredNetworkType(jobConfig.getRequiresNetwork() ? JobRequest.NetworkType.CONNECTED : JobRequest.NetworkType.ANY);
    }

    /**
     * With the default window of 0 to 30, the execution window becomes 1 to 30.
     */
    private JobRequest buildOneOff(String tag, JobConfig jobConfig) {
        JobRequest.Builder builder = new JobRequest.Builder(tag);

        applyCommon(builder, jobConfig);

        // one off
        builder.setExecutionWindow(jobConfig.getWindowStart() + 1, jobConfig.getWindowEnd());

        return builder.build();
    }

    private JobRequest buildPeriodic(String tag, JobConfig jobConfig) {
        final long interval = jobConfig.getInterval();
        // The period gets a random extra below a quarter of the interval. For example, a one-day
        // interval of 86,400,000 ms gives a period between 86,400,000 and 108,000,000 ms.
        final long maxFlex = interval / 4;

        Long flex = (long) (int) (Math.random() * maxFlex);
        JobRequest.Builder builder = new JobRequest.Builder(tag);

        applyCommon(builder, jobConfig);

        // periodic
        builder.setPeriodic(interval + flex);

        return builder.build();
    }
}
