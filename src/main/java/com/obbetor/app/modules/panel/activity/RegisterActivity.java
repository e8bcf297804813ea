/*
 * Collects a password for the username handed over by the launching screen, sends both through
 * AccountApi.registerUser and routes the reply. onCreate sets the default font before inflating
 * the layout. initViews then binds the views and creates the PrefStore and AppDatabaseHelper
 * before setupRegisterListener wires the button, so both stores exist before any reply arrives.
 * The onlyCallBackResult extra picks the handler for each reply: handleProfileResult finishes with
 * a result for the caller, while handleRegisterResult opens LoginActivity or MainActivity. With
 * status 200, only the actions login_or_register and profile are acted on, and any other status
 * shows the server message or a fixed fallback.
 */
package com.obbetor.app.modules.panel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.model.Data;
import com.obbetor.app.modules.panel.model.Login;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;
import unnamed.AppDatabaseHelper;
import unnamed.AppUtils;
import unnamed.PrefStore;

public class RegisterActivity extends AppCompatActivity {
    private ImageView backButton;
    private Button registerButton;
    private EditText passwordField;
    private String password;
    private AppDatabaseHelper userStorage;
    private ProgressDialog progressDialog;
    private PrefStore session;

    /**
     * Any other value, including a missing extra, keeps the default path that opens the next
     * screen.
     */
    private String callbackMode = "no"; // "ok": hand the result back to the caller instead of opening a new screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the default font path is already configured when the
        // layout is inflated.
        initFont();
        setContentView(R.layout.activity_register);

        // Must come first: it assigns registerButton, session and userStorage, which the listener
        // and its callbacks use.
        initViews();
        setupRegisterListener();
    }

    public void setupRegisterListener() {
        Intent intentMessage = getIntent();
        // The mode is read once, when the listener is attached, so it applies to every click for
        // the life of this activity.
        if (intentMessage.hasExtra("onlyCallBackResult")) {
            callbackMode = intentMessage.getStringExtra("onlyCallBackResult");
        }
        AppUtils.init(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh on each click and not trimmed, so a password made only of spaces
                // passes the empty check.
                password = passwordField.getText().toString();

                if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا یک رمز عبور وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown until one of the two callbacks runs, and both of them dismiss it after
                    // handling the outcome.
                    progressDialog = new ProgressDialog(RegisterActivity.this);
                    progressDialog.setMessage("در حال ارسال اطلاعات...");
                    progressDialog.show();

                    Intent intent = getIntent();
                    // The username comes from the launching intent, not from this screen; if that
                    // extra is absent, getStringExtra returns null and null is sent.
                    String username = intent.getStringExtra("username");

                    AccountApi<RegisterActivity> registerApi = new AccountApi<>(RegisterActivity.this);
                    registerApi.registerUser(username, password, new AccountApi.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login result) {
                            // The dismiss below runs after the handler, which may already have
                            // called finish() on this activity.
                            if (callbackMode.equals("ok")) {
                                handleProfileResult(result);
                            } else {
                                handleRegisterResult(result);
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorResId) {
                            // This covers the call itself failing, as opposed to a reply with a
                            // non-200 status, and shows the generic API error string.
                            Toast.makeText(RegisterActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Navigation path. Example: status 200 with action login_or_register opens LoginActivity with
     * the server text in the message extra, and action profile goes through openMainActivity.
     * Status 200 with any other action does nothing, and a non-200 status keeps the user here with
     * a toast.
     */
    public void handleRegisterResult(Login loginResponse) {
        Long status = loginResponse.getStatus();
        Data data = loginResponse.getData();

        if (status == 200) {
            if (data.getAction().equals("login_or_register")) {
                // open login page and show the server message there
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("message", loginResponse.getMessage());
                startActivity(intent);
                finish();
            } else if (data.getAction().equals("profile")) {
                openMainActivity(loginResponse);
            }
        } else {
            // Uses a fixed text when the server message is empty, so the toast is never blank.
            Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result path. Both outcomes finish with result code 1, so the caller must read the
     * getLoginStatus extra to tell them apart: "no" for login_or_register, and "ok" for profile
     * after the login flag and the user have been stored.
     */
    public void handleProfileResult(Login loginResponse) {
        Long status = loginResponse.getStatus();
        Data data = loginResponse.getData();

        if (status == 200) {
            if (data.getAction().equals("login_or_register")) {
                // end page and return to the caller with "no" as login status
                Intent intent = new Intent();
                intent.putExtra("getLoginStatus", "no");

                Toast.makeText(this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();

                setResult(1, intent);
                finish();
            } else if (data.getAction().equals("profile")) {
                // end page and return to the caller with "ok" as login status
                session.setLoggedIn(true);
                // Stored before setResult and finish, so the user is saved before the result is
                // handed back.
                userStorage.saveUser(loginResponse);

                Intent intent = new Intent();
                intent.putExtra("getLoginStatus", "ok");
                setResult(1, intent);
                finish();
            }
        } else {
            Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the login as true, stores the whole response through AppDatabaseHelper, then
     * replaces this screen with MainActivity.
     */
    public void openMainActivity(Login loginResponse) {
        session.setLoggedIn(true);
        userStorage.saveUser(loginResponse);

        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Both stores are built from the application context rather than from the activity.
     */
    public void initViews() {
        backButton = findViewById(R.id.iv_register_back);
        passwordField = findViewById(R.id.et_register_password);
        registerButton = findViewById(R.id.button_register_register);

        session = new PrefStore(getApplicationContext());
        userStorage = new AppDatabaseHelper(getApplicationContext());

        setupBackListener();
    }

    public void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so the fade replaces the default closing animation;
                // onBackPressed applies the same fade for the system back key.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Sets the process-wide Calligraphy default to the bundled font, and each screen here repeats
     * this before inflating its layout.
     */
    public void initFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font attributes to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
