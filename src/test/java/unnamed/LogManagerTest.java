/*
 * Calls LogManager at several levels after clearing Robolectric's captured log, then compares what
 * was logged under the tag "Pushe". Only entries at info or above are expected.
 */
package unnamed;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/**
 * Log events reach the handler res/raw/log_handlers lists (LogHandler, from "info" up), which
 * writes them to logcat.
 */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest extends SdkTestSupport {

    /**
     * Each entry becomes its numeric priority, a space and the first line of its message, so text
     * after a newline never affects the comparison.
     */
    private static List<String> logged() {
        return ShadowLog.getLogsForTag("Pushe").stream()
                .map(log -> log.type + " " + log.msg.split("\n")[0]).collect(Collectors.toList());
    }

    @Test
    public void warningReachesTheListedHandler() {
        ShadowLog.clear();
        LogManager.warning("Disk almost full", new LogParams("free", "1%"));
        assertEquals(List.of(Log.WARN + " Disk almost full {free=1%}"), logged());
    }

    @Test
    public void levelsBelowTheHandlersAreDropped() {
        ShadowLog.clear();
        LogManager.debug("d");
        LogManager.info("i");
        LogManager.error("e");
        LogManager.fatal(new LogEvent().setMessage("f"));
        // The fatal event is expected at Log.ERROR priority, and the debug call leaves no entry at
        // all.
        assertEquals(List.of(Log.INFO + " i", Log.ERROR + " e", Log.ERROR + " f"), logged());
    }
}
