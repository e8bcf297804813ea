package unnamed;

import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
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

/** The four callbacks, called as the GCM host calls them. */
@RunWith(RobolectricTestRunner.class)
public class GcmCallbacksTest extends SdkTestSupport {

    private String sendRegisterMessage() {
        new UpstreamSender(app).sendUpstreamMessage(new RegisterMessage.RegisterFactory().create(app));
        return SENT.get(0).getString("message_id");
    }

    @Test
    public void receivedMessageStopsAtTheHiddenKnownKeys() {
        Bundle data = new Bundle();
        data.putString("message", "{\"title\":\"Hello\"}");
        Exception e = assertThrows(StringIndexOutOfBoundsException.class,
                () -> new GcmMessageHandler(app).onMessageReceived("0:1", data));
        assertEquals("processIncoming:354", frameIn(GcmMessageHandler.class, e));
    }

    @Test
    public void ackDeletesTheSentMessage() {
        String id = sendRegisterMessage();
        assertTrue(MessageDatabase.getInstance(app).contains(id));
        new GcmMessageHandler(app).onUpstreamAcked(id);
        assertFalse(MessageDatabase.getInstance(app).contains(id));
    }

    @Test
    public void serviceNotAvailableSendsTheMessageAgain() {
        String id = sendRegisterMessage();
        new GcmMessageHandler(app).onUpstreamError(id, "SERVICE_NOT_AVAILABLE");
        assertFalse(MessageDatabase.getInstance(app).contains(id));
        List<JobRequest> resends = JobManager.instance().getAllJobRequests().stream()
                .filter(r -> r.getTag().startsWith(MessageReceiver.class.getName())).collect(Collectors.toList());
        String tag = Collections.max(resends, Comparator.comparingInt(JobRequest::getJobId)).getTag();
        assertEquals(Job.Result.SUCCESS, runJob(app, tag));
        // sent again, under the id all hidden keys end in
        assertEquals(ANDROID_ID, SENT.get(1).getString("message_id"));
    }

    @Test
    public void tooBigMessageIsDroppedUnsplit() {
        String id = sendRegisterMessage();
        new GcmMessageHandler(app).onUpstreamError(id, "MessageTooBig");
        assertFalse(MessageDatabase.getInstance(app).contains(id));
        assertEquals(1, SENT.size());
        assertTrue(ShadowLog.getLogsForTag("Pushe").stream()
                .anyMatch(log -> log.msg.startsWith("MessageTooBig contains only one key")));
    }

    @Test
    public void deletedMessagesAreCounted() {
        new GcmMessageHandler(app).onMessageDeleted();
        assertEquals(1, PreferenceStore.getInstance(app).getInt("$stats_deleted_messages", 0));
    }
}
