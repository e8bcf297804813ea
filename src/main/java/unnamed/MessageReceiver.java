/*
 * A job task that reads a message id from its bundle, loads that pack from MessageStore and
 * delivers it through UpstreamSender. An I/O or upstream error returns RESCHEDULE, so EventBus
 * keeps the job's stored pack. A message missing from the store gives FAIL.
 */
package unnamed;

import android.content.Context;

import co.ronash.pushe.Constants;

import java.io.IOException;

/**
 * Sends again an upstream message whose sending failed; it was kept in the MessageStore under
 * the id its data holds.
 */
@JobSettings(persisted = true, requiresNetwork = true)
public class MessageReceiver implements Task {

    @Override
    public TaskResult execute(Context context, DataPack bundle) {
        // The bundle must not be null, so this job has to be scheduled with data.
        String messageId = bundle.getString(Constants.a(""));
        DataPack message;
        try {
            message = MessageStore.getInstance().getPack(context, messageId);
        } catch (MessageStore.PackNotFoundException e) {
            LogManager.warning(e.getMessage());
            return TaskResult.FAIL;
        }
        try {
            new UpstreamSender(context).deliverPack(message);
        } catch (IOException | UpstreamException e) {
            return TaskResult.RESCHEDULE;
        }
        // The message is removed only after a delivery that succeeded, so a failed attempt leaves
        // it for the next run.
        MessageStore.getInstance().removeById(context, messageId);
        return TaskResult.SUCCESS;
    }
}
