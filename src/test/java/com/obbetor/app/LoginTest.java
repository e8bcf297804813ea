/*
 * Runs the login, registration, activation and forgotten-password screens against the test server,
 * typing into fields and clicking buttons as a user would. Checks that need only the typed input
 * are asserted from the latest toast right after the click. Checks that need the server's answer
 * use waitForToast or next, which wait for it. Codes the user would receive are read from the
 * server through activationCode and resetCode. Results are checked through the stored user, the
 * toasts and which screen is started next.
 */
package com.obbetor.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.activity.LoginActivity;
import com.obbetor.app.modules.panel.activity.LoginUserActivity;
import com.obbetor.app.modules.panel.activity.PanelActivity;
import com.obbetor.app.modules.panel.activity.RegisterActivity;
import com.obbetor.app.modules.panel.activity.forgotPassword.ChangePasswordForgotActivity;
import com.obbetor.app.modules.panel.activity.forgotPassword.ForgotPasswordActivity;
import com.obbetor.app.modules.panel.activity.forgotPassword.ForgotPasswordVerifyActivity;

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

/** Jobs 12 and 13: logging in, registering with activation, and setting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountSupport {

    @Test
    public void loginWithPasswordStoresTheUser() throws Exception {
        login("09120000001", "secret1");
        // The stored user holds the name from the server and a non-empty token.
        assertEquals("علی رضایی", storedUser().get("name"));
        assertFalse(storedUser().get("token").isEmpty());
        assertTrue(loggedIn());
    }

    @Test
    public void aLoggedInUsersAccountRowOpensThePanel() throws Exception {
        login("09120000001", "secret1");
        MainActivity main = startApp();
        ListView menu = main.findViewById(R.id.lv_navigation);
        // Row 2 of the navigation list is the account row. getView builds the row, and the item
        // click passes 2 as both position and id.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        LoginActivity login = next(main, LoginActivity.class);
        // Already logged in, so the login screen goes straight on to the panel and finishes
        // itself.
        PanelActivity panel = next(login, PanelActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("علی رضایی خوش آمدی", text(panel.getWindow().getDecorView(), R.id.tv_panel_username));
        assertTrue(loggedIn());
    }

    @Test
    public void newUserSetsPasswordThenActivatesWithTheCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, "09350000000");
        click(login, R.id.button_login_register);
        // A number the server does not know leads to registration rather than the password screen.
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_register_password, "newpass1");
        click(register, R.id.button_register_register);

        // After registering, the flow returns to the login screen with the activation message, and
        // the number has to be entered again.
        LoginActivity again = next(register, LoginActivity.class);
        assertEquals("کد فعالسازی برای شما ارسال شد، با آن وارد شوید", ShadowToast.getTextOfLatestToast());
        type(again, R.id.et_login_username, "09350000000");
        click(again, R.id.button_login_register);
        LoginUserActivity activation = next(again, LoginUserActivity.class);
        assertEquals("فعالسازی حساب کاربری", text(activation.getWindow().getDecorView(), R.id.tv_login_user_title));
        final TextView resend = activation.findViewById(R.id.tv_login_user_active_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // The resend label shows a countdown. Waiting for 179 proves that it ticks while waitFor
        // advances the looper clock.
        waitFor(() -> resend.getText().toString().contains(" 179 "));
        // Tapping resend while the countdown still runs only shows the please-wait toast.
        resend.performClick();
        assertEquals("لطفا منتظر بمانید...", ShadowToast.getTextOfLatestToast());

        // The code is read from the server's record for that number, so the test types exactly
        // what the server expects.
        type(activation, R.id.et_login_user_password, server.activationCode("09350000000"));
        click(activation, R.id.button_login_user_login);
        assertEquals(MainActivity.class.getName(), started(activation).getComponent().getClassName());
        assertEquals("09350000000", storedUser().get("mobile"));
        // A successful activation leaves no code on the server for that number.
        assertNull(server.activationCode("09350000000"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty username is rejected locally before any request, so the toast is read at once.
        click(login, R.id.button_login_register);
        assertEquals("لطفا یک شماره یا ایمیل صحیح وارد کنید", ShadowToast.getTextOfLatestToast());

        // The register screen is built directly with no intent, so the empty password check is
        // reached without a number.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.button_register_register);
        assertEquals("لطفا یک رمز عبور وارد کنید", ShadowToast.getTextOfLatestToast());

        // An email address the server knows opens the password screen.
        type(login, R.id.et_login_username, "sara@example.com");
        click(login, R.id.button_login_register);
        LoginUserActivity user = next(login, LoginUserActivity.class);
        click(user, R.id.button_login_user_login);
        assertEquals("لطفا رمز عبور خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        type(user, R.id.et_login_user_password, "wrong");
        click(user, R.id.button_login_user_login);
        // A wrong password is rejected only by the server's answer, so this waits for the toast
        // instead of reading it at once.
        waitForToast("رمز عبور نادرست است");
        assertFalse(user.isFinishing());
        // A failed login leaves nothing stored.
        assertTrue(storedUser().isEmpty());
    }

    @Test
    public void serverDownShowsTheApiError() throws Exception {
        // With the server stopped, its port refuses connections and the request fails with a
        // network error.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, "09120000001");
        click(login, R.id.button_login_register);
        waitForToast(login.getString(R.string.error_api));
        // On failure, the login screen stays where it is and starts nothing.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndLogsIn() throws Exception {
        // Built with no intent, only to reach the forgot-password link.
        LoginUserActivity user = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
        click(user, R.id.tv_login_user_forgot_password);
        ForgotPasswordActivity forgot = next(user, ForgotPasswordActivity.class);
        type(forgot, R.id.et_ForgotPasswordActivity_username, "sara@example.com");
        click(forgot, R.id.button_ForgotPasswordActivity);
        ForgotPasswordVerifyActivity verify = next(forgot, ForgotPasswordVerifyActivity.class);
        // The reset code is read from the server after the request for that account has been made.
        type(verify, R.id.et_ForgotPasswordVerifyActivity_code, server.resetCode("sara@example.com"));
        click(verify, R.id.button_ForgotPasswordVerifyActivity);
        ChangePasswordForgotActivity change = next(verify, ChangePasswordForgotActivity.class);
        type(change, R.id.et_ChangePasswordForgotActivity_new, "brandnew2");
        type(change, R.id.et_ChangePasswordForgotActivity_new_repeat, "brandnew2");
        click(change, R.id.button_ChangePasswordForgotActivity_confirm);
        // next asserts that the change ends on the login screen.
        next(change, LoginActivity.class);

        // Logging in with the new password proves that the server stored it.
        login("sara@example.com", "brandnew2");
        assertEquals("سارا احمدی", storedUser().get("name"));
    }

    @Test
    public void forgotPasswordChecksEachStep() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        click(forgot, R.id.button_ForgotPasswordActivity);
        assertEquals("لطفا یک شماره یا ایمیل صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_ForgotPasswordActivity_username, "nobody@example.com");
        click(forgot, R.id.button_ForgotPasswordActivity);
        // An unknown account is reported by the server, so the test waits for the toast.
        waitForToast("حساب کاربری یافت نشد");

        type(forgot, R.id.et_ForgotPasswordActivity_username, "09120000001");
        click(forgot, R.id.button_ForgotPasswordActivity);
        ForgotPasswordVerifyActivity verify = next(forgot, ForgotPasswordVerifyActivity.class);
        click(verify, R.id.button_ForgotPasswordVerifyActivity);
        assertEquals("لطفا کد تایید را وارد کنید", ShadowToast.getTextOfLatestToast());
        // A code the server rejects, so the toast comes from its answer.
        type(verify, R.id.et_ForgotPasswordVerifyActivity_code, "0");
        click(verify, R.id.button_ForgotPasswordVerifyActivity);
        waitForToast("کد تایید نادرست است");

        type(verify, R.id.et_ForgotPasswordVerifyActivity_code, server.resetCode("09120000001"));
        click(verify, R.id.button_ForgotPasswordVerifyActivity);
        ChangePasswordForgotActivity change = next(verify, ChangePasswordForgotActivity.class);
        // Each row is new password, repeated password and expected toast: both empty, a mismatch,
        // and a match only five characters long. All of them are checked locally right after the
        // click.
        String[][] cases = {
                {"", "", "فیلدها نباید خالی باشند"},
                {"abcdef", "abcdeg", "رمز عبورها مطابقت ندارند"},
                {"abc12", "abc12", "رمز عبور نباید از شش حرف کمتر باشد"}};
        for (String[] c : cases) {
            type(change, R.id.et_ChangePasswordForgotActivity_new, c[0]);
            type(change, R.id.et_ChangePasswordForgotActivity_new_repeat, c[1]);
            click(change, R.id.button_ChangePasswordForgotActivity_confirm);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs led to another screen.
        assertNull(shadowOf(change).peekNextStartedActivity());

        // Built with no intent extras, so it has nothing to change the password with. It sends the
        // user back to the first forgot-password step and finishes itself.
        ChangePasswordForgotActivity noToken = Robolectric.buildActivity(ChangePasswordForgotActivity.class).setup().get();
        assertEquals(ForgotPasswordActivity.class.getName(), started(noToken).getComponent().getClassName());
        assertTrue(noToken.isFinishing());
    }
}
