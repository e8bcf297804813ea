/*
 * Checks SendManager's two paths. Sending at once puts a Bundle into GoogleCloudMessaging.SENT and
 * records its id in MessageDatabase. With immediate sending off, items wait in SendStore until the
 * FlushDbTask job, scheduled by Pushe.initialize, sends them.
 */
package unnamed;

import android.os.Bundle;

import com.evernote.android.job.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.ronash.pushe.Constants;
import co.ronash.pushe.Pushe;

import static com.google.android.gms.gcm.GoogleCloudMessaging.SENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendManagerTest extends SdkTestSupport {

    /**
     * A one-field report; only where it ends up is checked, not its content.
     */
    private static DataPack report() {
        DataPack report = new DataPack();
        report.put("screen_on", true);
        return report;
    }

    @Test
    public void reportGoesOutAtOnceUnderTheAndroidId() {
        SendManager.getInstance(app).sendPack(Constants.a(""), report());
        // the batch id, the report and the common fields share the hidden key: the last put wins
        Bundle sent = SENT.get(0);
        assertEquals(ANDROID_ID, sent.getString("message_id"));
        assertEquals(ANDROID_ID, sent.getBundle("data").getString(""));
        assertEquals(1, sent.getBundle("data").size());
        assertTrue(MessageDatabase.getInstance(app).contains(ANDROID_ID));
    }

    @Test
    public void dailyFlushSendsTheStoredReportsInOneBatch() {
        SendManager sendManager = SendManager.getInstance(app);
        sendManager.setSendImmediate(Constants.a(""), false);
        sendManager.sendString(Constants.a(""), "first");
        sendManager.sendPack(Constants.a(""), report());
        assertTrue(SENT.isEmpty());
        Pushe.initialize(app, true);
        // The stored string and report leave as a single bundle: SENT grows by one and SendStore
        // is empty after the job.
        assertEquals(Job.Result.SUCCESS, runJob(app, FlushDbTask.class.getName()));
        assertTrue(new SendStore(app).loadAll().isEmpty());
        assertEquals(1, SENT.size());
    }
}
