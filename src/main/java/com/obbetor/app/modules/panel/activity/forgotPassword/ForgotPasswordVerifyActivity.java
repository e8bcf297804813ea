/*
 * Second step of password recovery: reads the username passed on by ForgotPasswordActivity, takes
 * the code the user received, and sends both through AccountApi.verifyPasswordReset. A reply with
 * status 200 and action changePassword carries a token inside its user data. That token is
 * forwarded to ChangePasswordForgotActivity as the token extra, and that screen rejects a missing
 * or empty token. Every other reply shows the server message or a fixed fallback and keeps this
 * screen open for another attempt.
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

public class ForgotPasswordVerifyActivity extends AppCompatActivity {
    private ImageView backButton;
    private Button submitButton;
    private EditText codeField;
    /**
     * username is fixed for each launch, while code is read again on every click.
     */
    private String username, code;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFont();
        setContentView(R.layout.activity_forgot_password_verify);

        initViews();
        // Must follow initViews because it attaches the listener to submitButton.
        loadUsernameAndSetup();
    }

    private void loadUsernameAndSetup() {
        Intent intent = getIntent();
        // Read once before the listener exists; if the extra is absent, this stays null and null
        // is sent with each code.
        username = intent.getStringExtra("username");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = codeField.getText().toString();

                // Only emptiness is checked here; the code's length and format are left to the
                // server.
                if (code.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا کد تایید را وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new ProgressDialog(ForgotPasswordVerifyActivity.this);
                    progressDialog.setMessage("در حال ارسال اطلاعات...");
                    progressDialog.show();

                    AccountApi<ForgotPasswordVerifyActivity> accountApi = new AccountApi<>(ForgotPasswordVerifyActivity.this);
                    accountApi.verifyPasswordReset(username, code, new AccountApi.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login result) {
                            handleResult(result);
                            // handleResult may already have finished the activity; the dialog is
                            // dismissed afterwards either way.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorResId) {
                            Toast.makeText(ForgotPasswordVerifyActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Example: status 200 with action changePassword advances with the token. Status 200 with
     * another action and any non-200 status both show the server message, or the fixed text when
     * it is empty.
     */
    public void handleResult(Login loginResponse) {
        Long status = loginResponse.getStatus();
        Data data = loginResponse.getData();

        if (status == 200) {
            if (data.getAction().equals("changePassword")) {
                Intent intent = new Intent(ForgotPasswordVerifyActivity.this, ChangePasswordForgotActivity.class);
                // The token is taken from data.getUserData(), not from the top level of the
                // response.
                intent.putExtra("token", data.getUserData().getToken());
                startActivity(intent);
                // Finishing removes the code screen, so going back from the change screen does not
                // return here.
                finish();
            } else {
                Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
        }
    }

    public void initViews() {
        backButton = findViewById(R.id.iv_ForgotPasswordVerifyActivity_back);
        codeField = findViewById(R.id.et_ForgotPasswordVerifyActivity_code);
        submitButton = findViewById(R.id.button_ForgotPasswordVerifyActivity);

        setupBackListener();
    }

    public void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordVerifyActivity.this.finish();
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
