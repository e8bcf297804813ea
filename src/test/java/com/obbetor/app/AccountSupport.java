package com.obbetor.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.activity.LoginActivity;
import com.obbetor.app.modules.panel.activity.LoginUserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.Predicate;

import unnamed.AppUtils;
import unnamed.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account, ad and payment tests share: typing and clicking on a screen, following the
 * screen it starts, and logging in through the login screens.
 */
public abstract class AccountSupport extends AppTestSupport {

    /** The stored user, as the app's screens read it. */
    public static HashMap<String, String> storedUser() {
        return AppUtils.getSession(RuntimeEnvironment.getApplication());
    }

    public static boolean loggedIn() {
        return new PrefStore(RuntimeEnvironment.getApplication()).isLoggedIn();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the spinner's picker dialog and picks the row with the given text. */
    public static void pick(Spinner spinner, String label) {
        spinner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) find(dialog.getWindow().getDecorView(), ListView.class::isInstance);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (label.equals(rows.getAdapter().getItem(i).toString())) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The view under root that shows the given text, or null. */
    public static TextView withText(View root, final String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Waits for a shown dialog with the given text, and returns it. */
    public static Dialog dialogWith(final String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's button (or any view) with the given text. */
    public static void press(Dialog dialog, String text) {
        withText(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** The server's raw answer to a GET of BASE_URL + "?" + query, to check what it holds. */
    public static String api(String query) throws Exception {
        return fetch(AppUtils.BASE_URL + "?" + query);
    }

    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first view in the tree, depth first, that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in from the login screen, as a user would, and waits for the main screen. */
    public static void login(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, username);
        click(login, R.id.button_login_register);
        LoginUserActivity user = next(login, LoginUserActivity.class);
        type(user, R.id.et_login_user_password, password);
        click(user, R.id.button_login_user_login);
        assertEquals(MainActivity.class.getName(), started(user).getComponent().getClassName());
    }
}
