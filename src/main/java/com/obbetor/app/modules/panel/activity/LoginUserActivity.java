/*
 * Second sign-in step: takes a password for the username passed in the intent and sends both to
 * the account API. When started with "activation" set to "ok", it switches to an activation
 * layout. That layout has different title and button texts, hides the second hint and shows a
 * resend link gated by a 180-second countdown. A 200 reply with action "profile" marks the session
 * logged in and saves the user, then opens MainActivity, or in result mode returns code 1 with
 * "getLoginStatus" "ok". "login_or_register" goes back to LoginActivity or returns "no"; anything
 * else shows the server's message or a fixed error.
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
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.activity.forgotPassword.ForgotPasswordActivity;
import com.obbetor.app.modules.panel.model.Data;
import com.obbetor.app.modules.panel.model.Login;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;
import unnamed.AppDatabaseHelper;
import unnamed.AppUtils;
import unnamed.PrefStore;

public class LoginUserActivity extends AppCompatActivity {

    private Button loginButton;
    private ImageView backButton;
    private TextView forgotPasswordText;
    private TextView titleText;
    private EditText passwordInput;
    /**
     * Session preferences, set to logged in after a successful "profile" reply.
     */
    private PrefStore userSession;
    /**
     * Local store that receives the whole login response through saveUser on success.
     */
    private AppDatabaseHelper profileStore;
    private String password;
    private ProgressDialog progressDialog;
    private TextView box1TitleText1;
    private TextView box1TitleText2;
    /**
     * "ok" puts the screen in result mode; read from the intent in initView.
     */
    private String callbackMode = "no";
    /**
     * Milliseconds left on the resend countdown, counted down on the UI thread in steps of 1000
     * from 180000.
     */
    private long remainingMillis;
    private Timer countdownTimer;
    private TextView resendText;
    /**
     * 1 when the resend link may be used, 0 otherwise; it starts at the int default 0, so the link
     * is blocked until the first countdown ends.
     */
    private int resendReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFont();
        setContentView(R.layout.activity_login_user);
        // Views and stores must be bound first because initView writes to the text views and the
        // login handlers use userSession and profileStore.
        bindViews();
        initView();
    }

    //init view
    public void initView() {
        Intent receivedIntent = getIntent();
        if (receivedIntent.hasExtra("onlyCallBackResult")) {
            callbackMode = receivedIntent.getStringExtra("onlyCallBackResult");
        }
        AppUtils.init(this);
        if (receivedIntent.hasExtra("activation")) {
            String activationMessage = receivedIntent.getStringExtra("activation");
            // The activation layout also starts the countdown at once, so the first resend is
            // possible only after 180 seconds.
            if (activationMessage.equals("ok")) {

                titleText.setText("فعالسازی حساب کاربری");
                box1TitleText1.setText("لطفا رمز عبوری که به شماره موبایل یا ایمیل شما ارسال شده است را وارد نمایید");
                box1TitleText2.setVisibility(View.GONE);
                loginButton.setText("بررسی");
                resendText.setVisibility(View.VISIBLE);
                setupResendClick();
                startCountdown();
            }
        }
        // start login user
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordInput.getText().toString();

                if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();
                } else {

                    progressDialog = new ProgressDialog(LoginUserActivity.this);
                    progressDialog.setMessage("در حال ارسال اطلاعات...");
                    progressDialog.show();

                    // The username comes from the extra set by LoginActivity rather than being
                    // typed again here.
                    String usernamePrevious = getIntent().getStringExtra("username");
                    AccountApi<Login> accountApi = new AccountApi<>(LoginUserActivity.this);
                    accountApi.login(usernamePrevious, password, new AccountApi.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login result) {
                            if (callbackMode.equals("ok")) {
                                handleCallbackLoginResult(result);
                            } else {
                                handleLoginResult(result);
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorMessageResId) {
                            Toast.makeText(LoginUserActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }
    // handle result for login or register
    public void handleLoginResult(Login loginResponse) {

        Long status = loginResponse.getStatus();
        Data d = loginResponse.getData();
        // On 200 the action decides the outcome: "login_or_register" sends the user back to
        // LoginActivity and "profile" completes the login. Any other action, like any non-200
        // status, shows the server message if it is non-empty, or else the fixed error, and keeps
        // this screen open.
        if (status == 200) {

            if (d.getAction().equals("login_or_register")) {
                Intent i = new Intent(LoginUserActivity.this, LoginActivity.class);
                startActivity(i);
                // finish removes this screen so Back does not return to the password step.
                finish();
            } else if (d.getAction().equals("profile")) {
                // The session flag and saved user are written before MainActivity starts, so they
                // are in place when the next screen opens.
                userSession.setLoggedIn(true);
                profileStore.saveUser(loginResponse);
                Intent i = new Intent(LoginUserActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }else{
                String msgShow="خطایی رخ داده است دوباره امتحان نمایید.";
                if(!loginResponse.getMessage().isEmpty()){
                    msgShow=loginResponse.getMessage();
                }
                Toast.makeText(LoginUserActivity.this, msgShow, Toast.LENGTH_SHORT).show();
            }
        } else {
            String msgShow="خطایی رخ داده است دوباره امتحان نمایید.";
            if(!loginResponse.getMessage().isEmpty()){
                msgShow=loginResponse.getMessage();
            }
            Toast.makeText(LoginUserActivity.this, msgShow, Toast.LENGTH_SHORT).show();
        }
    }
    // call back result
    public void handleCallbackLoginResult(Login loginResponse) {

        Long status = loginResponse.getStatus();
        Data d = loginResponse.getData();
        if (status == 200) {

            if (d.getAction().equals("login_or_register")) {
                Intent intent = new Intent();
                // In result mode a "login_or_register" reply is reported as "no" with the same
                // result code 1 instead of reopening LoginActivity.
                intent.putExtra("getLoginStatus", "no");
                setResult(1, intent);
                finish();
            } else if (d.getAction().equals("profile")) {
                userSession.setLoggedIn(true);
                profileStore.saveUser(loginResponse);
                Intent intent = new Intent();
                intent.putExtra("getLoginStatus", "ok");
                setResult(1, intent);
                finish();
            }else{
                String msgShow="خطایی رخ داده است دوباره امتحان نمایید.";
                if(!loginResponse.getMessage().isEmpty()){
                    msgShow=loginResponse.getMessage();
                }
                Toast.makeText(LoginUserActivity.this, msgShow, Toast.LENGTH_SHORT).show();
            }
        } else {
            String msgShow="خطایی رخ داده است دوباره امتحان نمایید.";
            if(!loginResponse.getMessage().isEmpty()){
                msgShow=loginResponse.getMessage();
            }
            Toast.makeText(LoginUserActivity.this, msgShow, Toast.LENGTH_SHORT).show();
        }
    }
    // resend active code
    public void setupResendClick() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the countdown runs only show a wait toast; the countdown sets
                // resendReady to 1 when it reaches zero.
                if (resendReady == 1) {
                    progressDialog = new ProgressDialog(LoginUserActivity.this);
                    progressDialog.setMessage("در حال ارسال...");
                    progressDialog.show();
                    String usernamePrevious = getIntent().getStringExtra("username");
                    AccountApi<Login> accountApi = new AccountApi<>(LoginUserActivity.this);
                    accountApi.resendActivation(usernamePrevious, new AccountApi.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login result) {
                            // After a successful resend the link returns to its normal background,
                            // is blocked again and a new countdown starts; the previous Timer was
                            // already cancelled when it reached zero, so only one runs.
                            resendText.setBackgroundResource(R.drawable.resend_active_code_background);
                            resendReady = 0;
                            startCountdown();
                            Toast.makeText(LoginUserActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorMessageResId) {
                            Toast.makeText(LoginUserActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(LoginUserActivity.this, "لطفا منتظر بمانید...", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    // start count down for resend active code
    public void startCountdown() {
        // Reset to 180000 ms, which is 180 ticks of one second.
        remainingMillis = 180000L;
        countdownTimer = new Timer();
        // Delay 0 and period 1000 ms: the first tick fires at once, so the text shows 179 seconds
        // immediately, then 178, and so on.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on a background thread, so the counter update and the view
                // changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingMillis = remainingMillis - 1000;
                        resendText.setText(formatCountdown(remainingMillis));
                        // An exact match on 0 works because the value starts at a multiple of 1000
                        // and drops by 1000 each tick. 180000 reaches 0 on the 180th tick, which
                        // cancels the timer, restores the resend text, switches to the bold
                        // background and sets resendReady to 1.
                        if (remainingMillis == 0) {
                            countdownTimer.cancel();
                            resendText.setText("ارسال مجدد رمز عبور");
                            resendText.setBackgroundResource(R.drawable.resend_active_code_background_bold);
                            resendReady = 1;
                        }
                    }
                });
            }
        }, 0, 1000);

    }
    // format count down as seconds
    public String formatCountdown(long millisUntilFinished) {
        // Integer division drops the remainder: 179000 gives 179 and 1500 would give 1;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        long seconds = millisUntilFinished / 1000;
        return "ارسال مجدد رمز عبور تا " + String.format(Locale.ENGLISH, "%d", seconds) + " ثانیه دیگر";
    }
    /**
     * Find Views
     */
    public void bindViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_login_user_back);
        passwordInput = (EditText) this.findViewById(R.id.et_login_user_password);
        loginButton = (Button) this.findViewById(R.id.button_login_user_login);
        forgotPasswordText = (TextView) this.findViewById(R.id.tv_login_user_forgot_password);
        titleText = (TextView) this.findViewById(R.id.tv_login_user_title);
        resendText = (TextView) this.findViewById(R.id.tv_login_user_active_resend);
        box1TitleText1 = (TextView) this.findViewById(R.id.tv_login_user_box1_title1);
        box1TitleText2 = (TextView) this.findViewById(R.id.tv_login_user_box1_title2);
        userSession = new PrefStore(getApplicationContext());
        profileStore = new AppDatabaseHelper(getApplicationContext());
        // Listeners are attached here because the views they use were just found above.
        setupBackButton();
        setupForgotPasswordLink();
    }

    /**
     * Setup back button
     */
    public void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * setup forgot password link
     */
    public void setupForgotPasswordLink() {
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginUserActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // The resend countdown ends with the screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is created only on the activation path or after a resend, so it can be null
        // here.
        if (countdownTimer != null)
            countdownTimer.cancel();
    }


    // setup font
    public void setupFont() {
        // Runs before setContentView in onCreate so the configured default font applies when the
        // layout is inflated.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/iranian_sans.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
