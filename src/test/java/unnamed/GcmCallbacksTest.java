/*
 * Feeds GCM's four downstream message types through the service that the manifest resolves for the
 * receive action: a plain message, a send ack, a send error and deleted messages. Each test checks
 * the effect on stored outgoing messages, scheduled resend jobs, the log or the stored counters.
 * Tests that need an outgoing message first send a register message through UpstreamSender and
 * take its id from the first SENT entry.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static com.google.android.gms.gcm.GoogleCloudMessaging.SENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The four callbacks, delivered as the GCM host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class GcmCallbacksTest extends SdkTestSupport {

    /** Starts the service that the manifest declares for GCM's intents with the given extras. */
    private void deliver(String type, String messageId, Bundle extras) throws Exception {
        // message_type selects the callback, and google.message_id ties an ack or error to a sent
        // message. setPackage limits resolution to this app's services.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", type).putExtra("google.message_id", messageId).putExtras(extras);
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // create followed by startCommand with flags 0 and start id 1 delivers the intent the way
        // a single service start would.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    private static Bundle error(String error) {
        Bundle extras = new Bundle();
        extras.putString("error", error);
        return extras;
    }

    private String sendRegisterMessage() {
        new UpstreamSender(app).sendUpstreamMessage(new RegisterMessage.RegisterFactory().create(app));
        // The register message just sent is the first SENT entry.
        return SENT.get(0).getString("message_id");
    }

    @Test
    public void receivedMessageStopsAtTheHiddenKnownKeys() {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("message", "{\"title\":\"Hello\"}");
        // A plain message with a sender and a JSON body is expected to throw
        // StringIndexOutOfBoundsException, and frameIn must report processIncoming as the handler
        // frame.
        Exception e = assertThrows(StringIndexOutOfBoundsException.class, () -> deliver("gcm", "0:1", data));
        assertEquals("processIncoming", frameIn(GcmMessageHandler.class, e));
    }

    @Test
    public void ackDeletesTheSentMessage() throws Exception {
        String id = sendRegisterMessage();
        assertTrue(MessageDatabase.getInstance(app).contains(id));
        deliver("send_event", id, new Bundle());
        assertFalse(MessageDatabase.getInstance(app).contains(id));
    }

    @Test
    public void serviceNotAvailableSendsTheMessageAgain() throws Exception {
        String id = sendRegisterMessage();
        // A SERVICE_NOT_AVAILABLE error removes the message from the database and schedules a
        // resend job whose tag starts with MessageReceiver's class name.
        deliver("send_error", id, error("SERVICE_NOT_AVAILABLE"));
        assertFalse(MessageDatabase.getInstance(app).contains(id));
        List<JobRequest> resends = JobManager.instance().getAllJobRequests().stream()
                .filter(r -> r.getTag().startsWith(MessageReceiver.class.getName())).collect(Collectors.toList());
        // The highest job id is the resend scheduled last. Running it must succeed and add a
        // second SENT entry.
        String tag = Collections.max(resends, Comparator.comparingInt(JobRequest::getJobId)).getTag();
        assertEquals(Job.Result.SUCCESS, runJob(app, tag));
        // sent again, under the id all hidden keys end in
        assertEquals(ANDROID_ID, SENT.get(1).getString("message_id"));
    }

    @Test
    public void tooBigMessageIsDroppedUnsplit() throws Exception {
        String id = sendRegisterMessage();
        // MessageTooBig removes the message, sends nothing more and writes a log line starting
        // with the single-key text checked below.
        deliver("send_error", id, error("MessageTooBig"));
        assertFalse(MessageDatabase.getInstance(app).contains(id));
        assertEquals(1, SENT.size());
        assertTrue(ShadowLog.getLogsForTag("Pushe").stream()
                .anyMatch(log -> log.msg.startsWith("MessageTooBig contains only one key")));
    }

    @Test
    public void deletedMessagesAreCounted() throws Exception {
        // A deleted_messages event without a message id raises the stored counter from its default
        // 0 to 1.
        deliver("deleted_messages", null, new Bundle());
        assertEquals(1, PreferenceStore.getInstance(app).getInt("$stats_deleted_messages", 0));
    }
}
