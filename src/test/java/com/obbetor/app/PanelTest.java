/*
 * Drives the account panel, the password change screen and the profile edit screen under
 * Robolectric against the support class's test server. Each test checks what a screen shows, which
 * activity it starts next, the toasts it raises and what ends up stored for the user. Tests that
 * need a session log in first, because each of these screens sends a logged-out user to the main
 * screen. In the profile test, serveData reshapes the server's regions before startApp runs, so
 * the screens load the altered list.
 */
package com.obbetor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.activity.AddAdsActivity;
import com.obbetor.app.modules.panel.activity.AdsListActivity;
import com.obbetor.app.modules.panel.activity.ChangePasswordActivity;
import com.obbetor.app.modules.panel.activity.EditProfileActivity;
import com.obbetor.app.modules.panel.activity.FavoriteActivity;
import com.obbetor.app.modules.panel.activity.PanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 15 and 16: the account panel, changing the password and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest extends AccountSupport {

    @Test
    public void panelGreetsOpensItsScreensAndLogsOut() throws Exception {
        // The session stored by login lets PanelActivity stay open, and the greeting's name comes
        // from that account's record.
        login("09120000001", "secret1");
        PanelActivity panel = Robolectric.buildActivity(PanelActivity.class).setup().get();
        assertEquals("علی رضایی خوش آمدی", text(panel.getWindow().getDecorView(), R.id.tv_panel_username));
        // buttons and screens are parallel arrays: the button at index i must start the activity
        // at index i. A new panel button needs its screen at the same position in the other array.
        int[] buttons = {R.id.button_panel_my_ads, R.id.button_panel_insert_ads, R.id.button_panel_favorite,
                R.id.button_panel_edit_profile, R.id.button_panel_change_password};
        Class<?>[] screens = {AdsListActivity.class, AddAdsActivity.class, FavoriteActivity.class,
                EditProfileActivity.class, ChangePasswordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(panel, buttons[i]);
            assertEquals(screens[i].getName(), started(panel).getComponent().getClassName());
        }
        // Logout is checked last because it finishes the panel. It must start the main screen,
        // show the logout toast and clear both the stored user and the logged-in state.
        click(panel, R.id.button_panel_logout);
        assertEquals(MainActivity.class.getName(), started(panel).getComponent().getClassName());
        assertEquals("با موفقیت از حساب کاربری خود خارج شدید.", ShadowToast.getTextOfLatestToast());
        assertTrue(storedUser().isEmpty());
        assertFalse(loggedIn());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void accountScreensSendALoggedOutUserToTheMainScreen() throws Exception {
        // No login happens here, so each screen is expected to start MainActivity during setup and
        // finish itself.
        Class<?>[] screens = {PanelActivity.class, ChangePasswordActivity.class, EditProfileActivity.class};
        for (Class<?> screen : screens) {
            // asSubclass turns the Class<?> entries into the Activity subtype that buildActivity
            // accepts. It throws ClassCastException if a listed class is not an activity.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        login("09120000001", "secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_change_password_old, "secret1");
        type(change, R.id.et_change_password_new, "secret99");
        type(change, R.id.et_change_password_new_repeat, "secret99");
        // The old password is right and the new one is repeated exactly and has at least six
        // characters, so confirm goes to the panel with the success toast.
        click(change, R.id.button_change_password_confirm);
        PanelActivity panel = next(change, PanelActivity.class);
        assertEquals("رمز عبور با موفقیت تغییر یافت.", ShadowToast.getTextOfLatestToast());

        // The panel is logged out, and the intent that logout started is taken before logging in
        // again with the new password.
        click(panel, R.id.button_panel_logout);
        started(panel);
        login("09120000001", "secret99");
        // The stored name after this second login shows that the server accepted the new password.
        assertEquals("علی رضایی", storedUser().get("name"));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        login("09120000001", "secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each case holds the old password, the new one, the repeat and the expected toast. The
        // three cases are an empty field, a repeat that differs, and a five-character password
        // that is under the six-character minimum. The same activity is reused, so every case
        // retypes all three fields.
        String[][] cases = {
                {"secret1", "", "abcdef", "فیلدها نباید خالی باشند"},
                {"secret1", "abcdef", "abcdeg", "رمز عبورها مطابقت ندارند"},
                {"secret1", "abc12", "abc12", "رمز عبور نباید از شش حرف کمتر باشد"}};
        for (String[] c : cases) {
            type(change, R.id.et_change_password_old, c[0]);
            type(change, R.id.et_change_password_new, c[1]);
            type(change, R.id.et_change_password_new_repeat, c[2]);
            click(change, R.id.button_change_password_confirm);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // These values pass every local check, so only the server can reject the wrong old
        // password. Its toast arrives asynchronously, hence waitForToast, and no activity is
        // started.
        type(change, R.id.et_change_password_old, "secret2");
        type(change, R.id.et_change_password_new, "abcdef");
        type(change, R.id.et_change_password_new_repeat, "abcdef");
        click(change, R.id.button_change_password_confirm);
        waitForToast("رمز عبور فعلی نادرست است");
        assertNull(shadowOf(change).peekNextStartedActivity());
    }

    @Test
    public void editedProfileIsPrefilledAndStored() throws Exception {
        // Two id-0 regions are put first: one at top level and one under parent 2. The spinners
        // must skip them, so the positions asserted below count real places only.
        serveData(data -> { // id-0 places, which the spinners skip, come before the provinces and before Sara's city
            JsonArray regions = new JsonParser().parse("[{\"id\": 0, \"name\": \"-\", \"slug\": \"-\", \"parent\": 0},"
                    + "{\"id\": 0, \"name\": \"-\", \"slug\": \"-\", \"parent\": 2}]").getAsJsonArray();
            // addAll appends the server's real regions after the two id-0 entries, and the
            // combined array replaces the data's region list.
            regions.addAll(data.getAsJsonArray("regions"));
            data.add("regions", regions);
        });
        startApp();
        login("sara@example.com", "secret2");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("سارا احمدی", text(edit.getWindow().getDecorView(), R.id.et_edit_profile_name));
        assertEquals("sara@example.com", text(edit.getWindow().getDecorView(), R.id.et_edit_profile_email));
        assertEquals("03132000000", text(edit.getWindow().getDecorView(), R.id.et_edit_profile_phone));
        final Spinner region = edit.findViewById(R.id.ss_edit_profile_region);
        final Spinner city = edit.findViewById(R.id.ss_edit_profile_cities);
        // The city spinner fills only after the region selection loads its cities, so the test
        // waits for both an adapter and a selected item.
        waitFor(() -> city.getAdapter() != null && city.getSelectedItem() != null);
        assertEquals("اصفهان", region.getSelectedItem());
        // The stored province sits at position 1 even though two id-0 entries precede it in the
        // data, which shows they took no slot. The city spinner holds two entries for that
        // province.
        assertEquals(1, region.getSelectedItemPosition());
        assertEquals("اصفهان", city.getSelectedItem());
        assertEquals(2, city.getCount());

        type(edit, R.id.et_edit_profile_name, "سارا محمدی");
        // Picking another province refills the city spinner. Waiting for a count of 1 makes sure
        // the new list is in place before a city is picked.
        pick(region, "فارس");
        waitFor(() -> city.getCount() == 1);
        pick(city, "شیراز");
        // Idling the main looper runs the pending selection callbacks, so confirm reads the new
        // region and city.
        shadowOf(Looper.getMainLooper()).idle();
        click(edit, R.id.button_edit_profile_confirm);
        Intent panel = started(edit);
        assertEquals(PanelActivity.class.getName(), panel.getComponent().getClassName());
        // The panel must be started with FLAG_ACTIVITY_CLEAR_TOP, which is tested by masking the
        // intent's flags.
        assertTrue((panel.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("سارا محمدی", storedUser().get("name"));
        // Stored ids are strings: region 3 and city 301 are the newly picked province and city.
        assertEquals("3", storedUser().get("region_id"));
        assertEquals("301", storedUser().get("city_id"));
        assertEquals("شیراز", storedUser().get("city"));
    }

    @Test
    public void editProfileWithAStaleTokenLogsOut() throws Exception {
        startApp();
        login("09120000001", "secret1");
        // The token from the earlier login is expected to be refused after restartServer. Saving
        // the profile must then log the user out, show the re-login toast and open the main
        // screen.
        restartServer();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit, R.id.button_edit_profile_confirm);
        assertEquals(MainActivity.class.getName(), started(edit).getComponent().getClassName());
        assertEquals("لطفا دوباره وارد حساب کاربری خود شوید", ShadowToast.getTextOfLatestToast());
        assertTrue(storedUser().isEmpty());
        assertFalse(loggedIn());
    }
}
