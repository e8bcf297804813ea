/*
 * Runs the splash screen against the test server and checks two outcomes. On success it stores the
 * colour setting, categories, regions and fields locally before starting the main screen. With the
 * server down it shows a retry snackbar, and the retry restarts the splash.
 */
package com.obbetor.app;

import android.database.DatabaseUtils;

import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppDatabaseHelper;
import unnamed.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the splash screen's start-up loads. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends BrowseSupport {

    @Test
    public void splashStoresSettingsCategoriesRegionsAndFieldsThenOpensTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The colour is read back through PrefStore with "" as the default, so a missing key fails
        // the comparison.
        assertEquals("#fff3c4", new PrefStore(splash).getString("HIGHLIGHT_BACKGROUND_COLOR", ""));
        AppDatabaseHelper db = new AppDatabaseHelper(splash);
        // Parent "0" holds four top-level categories and category 4 has two children. Place 202
        // and the five field rows come from the stored regions and fields.
        assertEquals(4, db.getSubCategories("0").size());
        assertEquals(2, db.getSubCategories("4").size());
        assertEquals("کاشان", db.getPlaceById("202").getName());
        assertEquals(5, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "fields"));
    }

    @Test
    public void aServerThatIsDownGetsTheRetrySnackbar() throws Exception {
        server.stop();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The snackbar appears asynchronously after the failed load, so the test waits for its
        // text view.
        waitFor(() -> splash.findViewById(R.id.snackbar_text) != null);
        assertEquals("خطای سرور", text(splash.getWindow().getDecorView(), R.id.snackbar_text));
        // The retry action starts a new SplashActivity and finishes this one.
        splash.findViewById(R.id.snackbar_action).performClick();
        assertEquals(SplashActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
