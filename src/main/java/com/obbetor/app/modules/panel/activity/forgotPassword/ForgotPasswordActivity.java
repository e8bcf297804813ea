/*
 * First step of password recovery: sends the entered username through
 * AccountApi.requestPasswordReset. When the reply has status 200 and action forgotPasswordVerify,
 * it opens ForgotPasswordVerifyActivity with that username. Any other reply shows the server
 * message or a fixed fallback and keeps the screen open for another try. On start it also shows
 * any message extra, which ChangePasswordForgotActivity supplies when it sends the user back here.
 */
package com.obbetor.app.modules.panel.activity.forgotPassword;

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
import com.obbetor.app.modules.panel.model.Data;
import com.obbetor.app.modules.panel.model.Login;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;

public class ForgotPasswordActivity extends AppCompatActivity {
    private ImageView backButton;
    private Button submitButton;
    private EditText usernameField;
    /**
     * Kept in a field so handleResult can forward exactly the value that the request was sent
     * with.
     */
    private String username;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFont();
        setContentView(R.layout.activity_forgot_password);

        initViews();
        // Runs before the listener is attached, so a message passed in by a redirect appears as
        // the screen opens.
        showMessageExtra();
        setupSubmitListener();
    }

    private void setupSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameField.getText().toString();

                // Only emptiness is checked; the text is not trimmed, and its format is left to
                // the server.
                if (username.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا یک شماره یا ایمیل صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
                    progressDialog.setMessage("در حال ارسال اطلاعات...");
                    progressDialog.show();

                    AccountApi<ForgotPasswordActivity> accountApi = new AccountApi<>(ForgotPasswordActivity.this);
                    // The dialog stays up until one of the two callback methods dismisses it after
                    // handling the outcome.
                    accountApi.requestPasswordReset(username, new AccountApi.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login result) {
                            handleResult(result);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorResId) {
                            Toast.makeText(ForgotPasswordActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Example: status 200 with action forgotPasswordVerify moves to the code screen. Status 200
     * with any other action and any non-200 status are handled alike, by a toast that falls back
     * to fixed text when the message is empty.
     */
    public void handleResult(Login loginResponse) {
        Long status = loginResponse.getStatus();
        Data data = loginResponse.getData();

        if (status == 200) {
            if (data.getAction().equals("forgotPasswordVerify")) {
                Toast.makeText(this, "کد تایید با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ForgotPasswordActivity.this, ForgotPasswordVerifyActivity.class);
                // ForgotPasswordVerifyActivity reads this extra and sends it along with the code.
                intent.putExtra("username", username);
                startActivity(intent);
                // Finishing here means going back from the code screen does not return to this
                // one.
                finish();
            } else {
                Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showMessageExtra() {
        Intent intent = getIntent();
        // hasExtra guards the toast, so a normal launch without a message shows nothing.
        if (intent.hasExtra("message")) {
            String message = intent.getStringExtra("message");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void initViews() {
        backButton = findViewById(R.id.iv_ForgotPasswordActivity_back);
        usernameField = findViewById(R.id.et_ForgotPasswordActivity_username);
        submitButton = findViewById(R.id.button_ForgotPasswordActivity);

        setupBackListener();
    }

    public void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without a transition, like the other recovery screens.
                ForgotPasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Same process-wide font setup as the other screens, run before setContentView.
     */
    public void initFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
