package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

public class SentryConfigHandler implements ReceiveTask {
    private Context context;

    public SentryConfigHandler(Context context) {

        this.context = context;
    }

    @Override
    public void handle(Message message) {
        ConfigUserSentryMessage job = (ConfigUserSentryMessage) message;
        PreferenceStore.getInstance(context).putString("user_sentry_report_dsn", job.getDsn());
        PreferenceStore.getInstance(context).putString(Constants.a(""), job.getPercent());
        LogManager.debug("Changing sentry error percent to " + job.getPercent());
        SentryHelper.init(context, job.getDsn());
        ErrorTracker.refresh(context);
    }

}
