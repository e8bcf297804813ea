/*
 * Final step of password recovery: takes a token from the launching intent, lets the user type a
 * new password twice, and sends it with the token through AccountApi.changePasswordWithToken.
 * onCreate inflates the layout and binds the views before checking the token. When the token is
 * missing or empty, it redirects to ForgotPasswordActivity with a message extra and finishes. The
 * confirm listener validates locally before any network call, and handleResult always leaves this
 * screen on status 200: it opens LoginActivity for action login, or ForgotPasswordActivity for any
 * other action.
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
import com.obbetor.app.modules.panel.activity.LoginActivity;
import com.obbetor.app.modules.panel.model.Login;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;

public class ChangePasswordForgotActivity extends AppCompatActivity {
    private ImageView backButton;
    private Button confirmButton;
    private EditText newPasswordField, repeatPasswordField;
    private ProgressDialog progressDialog;
    /**
     * Set once in readTokenOrRedirect and sent unchanged with every confirm attempt.
     */
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFont();
        setContentView(R.layout.activity_change_password_forgot);

        initViews();
        // Runs after initViews; if it redirects, setupConfirmListener still runs, but finish() has
        // already been requested.
        readTokenOrRedirect();
        setupConfirmListener();
    }

    private void readTokenOrRedirect() {
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        // Covers both an absent extra, where getStringExtra returns null, and an empty string.
        if (token == null || token.equals("") || token.isEmpty()) {
            Intent redirectIntent = new Intent(ChangePasswordForgotActivity.this, ForgotPasswordActivity.class);
            // ForgotPasswordActivity shows this message extra as a toast when it opens.
            redirectIntent.putExtra("message", "خطایی رخ داده است دوباره امتحان نمایید");
            startActivity(redirectIntent);
            finish();
        }
    }

    public void setupConfirmListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordField.getText().toString();
                String repeatPassword = repeatPasswordField.getText().toString();

                // The checks run in a fixed order (empty, match, length) and the first failure
                // stops with its own toast. For example, "abc" and "abcd" are reported as a
                // mismatch before the length rule is reached.
                if (newPassword.isEmpty() || repeatPassword.isEmpty()) {
                    Toast.makeText(ChangePasswordForgotActivity.this, "فیلدها نباید خالی باشند", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!newPassword.equals(repeatPassword)) {
                    Toast.makeText(ChangePasswordForgotActivity.this, "رمز عبورها مطابقت ندارند", Toast.LENGTH_SHORT).show();
                    return;
                }

                // By this point both strings are equal, so this sets a minimum of six characters:
                // "12345" is rejected and "123456" passes.
                if (newPassword.length() < 6 || repeatPassword.length() < 6) {
                    Toast.makeText(ChangePasswordForgotActivity.this, "رمز عبور نباید از شش حرف کمتر باشد", Toast.LENGTH_SHORT).show();
                    return;
                }

                progressDialog = new ProgressDialog(ChangePasswordForgotActivity.this);
                progressDialog.setMessage("در حال ارسال اطلاعات...");
                progressDialog.show();

                // Only reached once all three checks pass, so an invalid entry never starts a
                // request or shows the dialog.
                AccountApi<ChangePasswordForgotActivity> accountApi = new AccountApi<>(ChangePasswordForgotActivity.this);
                accountApi.changePasswordWithToken(newPassword, token, new AccountApi.ResultCallback<Login>() {
                    @Override
                    public void onSuccess(Login result) {
                        // handleResult may already have finished the activity; the dialog is
                        // dismissed afterwards in every case.
                        handleResult(result);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorResId) {
                        Toast.makeText(ChangePasswordForgotActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Status 200 always moves on, to LoginActivity with a success toast when the action is login,
     * or back to the start of recovery for any other action. A non-200 status keeps this screen
     * and the same token for another attempt, showing the server message or a fixed fallback.
     */
    public void handleResult(Login loginResponse) {
        if (loginResponse.getStatus() == 200) {
            if (loginResponse.getData().getAction().equals("login")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                Toast.makeText(this, "رمز عبور با موفقیت تغییر یافت می توانید وارد حساب کاربری خود شوید", Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                Toast.makeText(this, "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, !loginResponse.getMessage().isEmpty() ? loginResponse.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
        }
    }

    public void initViews() {
        backButton = findViewById(R.id.iv_ChangePasswordForgotActivity_back);
        confirmButton = findViewById(R.id.button_ChangePasswordForgotActivity_confirm);
        newPasswordField = findViewById(R.id.et_ChangePasswordForgotActivity_new);
        repeatPasswordField = findViewById(R.id.et_ChangePasswordForgotActivity_new_repeat);

        setupBackListener();
    }

    public void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without the fade transition that RegisterActivity uses.
                ChangePasswordForgotActivity.this.finish();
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
