/*
 * Runs message handling and scheduled reports directly and checks what they leave behind:
 * GoogleCloudMessaging.SENT, the preference store and started activities. SdkTestSupport empties
 * SENT before each test, so its size counts only this test's upstream messages.
 */
package unnamed;

import android.app.AlarmManager;

import com.evernote.android.job.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import co.ronash.pushe.Constants;

import static com.google.android.gms.gcm.GoogleCloudMessaging.SENT;
import static com.obbetor.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/**
 * Message handlers, each made by its message type and given the message the type's parser
 * reads, as GcmMessageHandler joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTasksTest extends SdkTestSupport {

    /**
     * Calls the parser and the handler directly, so an exception from either reaches the test, as
     * the webview test relies on.
     */
    private void handle(int typeCode, DataPack payload) {
        Message.MessageType type = Message.MessageType.fromCode(typeCode);
        type.getHandler().create(app).handle(type.getParser().parse(payload));
    }

    @Test
    public void unsubscriptionsGoOutAsSubscriptions() {
        PackList topics = new PackList();
        topics.addString("news");
        DataPack payload = new DataPack();
        payload.putList(Constants.a(""), topics);
        handle(12, payload);
        // one list is read both to subscribe and to unsubscribe, and both go out as subscribe
        assertEquals(2, SENT.size());
        assertEquals("1", PreferenceStore.getInstance(app).getPack("$#topics", null).getString("news"));
    }

    @Test
    public void failedTopicsAreReadBackByName() {
        TopicSubscriber subscriber = new TopicSubscriber(app);
        // joinTopicNames and parseTopics must round-trip: two requests go in, two come back, and
        // the second is still named "sport".
        String failed = subscriber.joinTopicNames(Arrays.asList(new TopicRequest("news"), new TopicRequest("sport")));
        List<TopicRequest> retried = subscriber.parseTopics(failed);
        assertEquals(2, retried.size());
        assertEquals("sport", retried.get(1).getTopic());
    }

    @Test
    public void scheduledReportsGoUpstream() throws Exception {
        // Each kind is scheduled at a fifteen-minute interval and its job is run at once through
        // runJob. The job is found under the name of Scheduler.KindTask plus "#" and the kind.
        for (ScheduleKind kind : new ScheduleKind[]{
                ScheduleKind.VARIABLE_DEVICE_DATA, ScheduleKind.SYNC_APPS, ScheduleKind.WIFI_LIST}) {
            Scheduler.getInstance().schedule(app, kind, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            assertEquals(Job.Result.SUCCESS, runJob(app, Scheduler.KindTask.class.getName() + "#" + kind));
        }
        // the device report leaves from the SDK's own thread
        waitFor(() -> SENT.size() == 3);
    }

    @Test
    public void webviewMessageStopsWhereThePriorityIsReadFromTheUrl() {
        DataPack payload = new DataPack();
        payload.putString(Constants.a(""), "https://example.com/offer");
        // The payload holds only a URL string, so parsing fails with NumberFormatException inside
        // MessageParser.applyCommonFields, and no activity has been started by then.
        Exception e = assertThrows(NumberFormatException.class, () -> handle(32, payload));
        assertEquals("applyCommonFields", frameIn(MessageParser.class, e));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
