package unnamed;

import android.content.Context;

public class GcmJobScheduler implements agn, JobScheduler2 {

    public GcmJobScheduler(Context context) {
        agq.a(context);

        agm.b(false);
        agm.a(true);

        agm.a(agl.GCM, false);

        agq.a().a(this);
    }

    @Override
    public agk a(String tag) {
        return new TagJob(tag);
    }

    @Override
    public void cancel(Context context, String tag) {
        Prefs prefs = Prefs.getInstance(context);

        if (prefs.contains(tag)) {
            int jobId = prefs.getInt(tag, 0);

            if (jobId > 0) {
                agq.a(context).b(jobId);
                LogManager.debug("Cancel job :" + jobId);
            }
        }
    }

    @Override
    public void schedule(Context context, String tag, JobConfig jobConfig) {

        assert jobConfig.getInterval() != null;

        int jobId = jobConfig.getInterval() > 0L ? buildPeriodic(tag, jobConfig).C() : buildOneOff(tag, jobConfig).C();
        Prefs.getInstance(context).putInt(tag, jobId);
    }

    private void applyCommon(agu.b builder, JobConfig jobConfig) {
        builder.a(jobConfig.getRequiresCharging());
        builder.a(jobConfig.getRequiresNetwork() ? agu.d.CONNECTED : agu.d.ANY);
    }

    private agu buildOneOff(String tag, JobConfig jobConfig) {
        agu.b builder = new agu.b(tag);

        applyCommon(builder, jobConfig);

        // one off
        builder.a(jobConfig.getWindowStart() + 1, jobConfig.getWindowEnd());

        return builder.a();
    }

    private agu buildPeriodic(String tag, JobConfig jobConfig) {
        final long _15MINUTES = jobConfig.getInterval();
        final long _3MINUTES = _15MINUTES / 4;

        Long _flexSeconds = (long) (int) (Math.random() * _3MINUTES);
        agu.b builder = new agu.b(tag);

        applyCommon(builder, jobConfig);

        // periodic
        builder.a(_15MINUTES + _flexSeconds);

        return builder.a();
    }
}
