/*
 * Lets a logged-in user change the password. The three fields are checked locally first.
 * AccountApi.changePassword then sends the new password, the old password and the session token
 * while a progress dialog is shown. On status 200 handleChangeResult opens PanelActivity and
 * closes this screen; otherwise it shows the server's message or a fallback.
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
import com.obbetor.app.modules.panel.model.Login;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;
import unnamed.AppUtils;
import unnamed.PrefStore;

public class ChangePasswordActivity extends AppCompatActivity {
  private ImageView backButton;
  private Button confirmButton;
  /**
   * Used only to check the logged-in flag in requireLogin.
   */
  private PrefStore session;
  private EditText oldPasswordField;
  private EditText newPasswordField;
  private EditText repeatPasswordField;
  private HashMap<String, String> userData;
  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initCalligraphy();
    setContentView(R.layout.activity_change_password);
    initViews();
    setupConfirmClick();
  }

  public void initViews() {
    backButton = (ImageView) findViewById(R.id.iv_change_password_back);
    confirmButton = (Button) findViewById(R.id.button_change_password_confirm);
    oldPasswordField = (EditText) findViewById(R.id.et_change_password_old);
    newPasswordField = (EditText) findViewById(R.id.et_change_password_new);
    repeatPasswordField = (EditText) findViewById(R.id.et_change_password_new_repeat);
    session = new PrefStore(this);
    userData = AppUtils.getSession(this);
    // requireLogin needs session set just above. finish() does not stop onCreate, so
    // setupConfirmClick still runs after a redirect.
    requireLogin();
    setupBackClick();
  }

  public void setupConfirmClick() {
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String oldPass = oldPasswordField.getText().toString();
        String newPass = newPasswordField.getText().toString();
        String repeatePass = repeatPasswordField.getText().toString();

        // Checks run in order: empty, mismatch, then length. For example, "abc" typed twice with
        // the old field filled passes the first two checks and fails the third, because 3 < 6.
        if (newPass.isEmpty() || repeatePass.isEmpty() || oldPass.isEmpty()) {
          Toast.makeText(ChangePasswordActivity.this, "فیلدها نباید خالی باشند", Toast.LENGTH_SHORT).show();
          return;
        } else if (!newPass.equals(repeatePass)) {
          Toast.makeText(ChangePasswordActivity.this, "رمز عبورها مطابقت ندارند", Toast.LENGTH_SHORT).show();
          return;
        } else if (newPass.length() < 6 || repeatePass.length() < 6) {
          Toast.makeText(ChangePasswordActivity.this, "رمز عبور نباید از شش حرف کمتر باشد", Toast.LENGTH_SHORT).show();
          return;
        }
        // A new dialog is made on each click, and the field keeps the latest one so the callbacks
        // can dismiss it.
        progressDialog = new ProgressDialog(ChangePasswordActivity.this);
        progressDialog.setMessage("در حال ارسال اطلاعات...");
        progressDialog.show();

        AccountApi api = new AccountApi(ChangePasswordActivity.this);
        // Argument order is new password, old password, then token.
        api.changePassword(newPass, oldPass, String.valueOf(userData.get("token")), new AccountApi.ResultCallback<Login>() {
          @Override
          public void onSuccess(Login response) {
            // The result is handled before the dialog is dismissed, so on status 200 the dialog
            // closes after finish() has been requested.
            handleChangeResult(response);
            progressDialog.dismiss();
          }

          @Override
          public void onFailure(int error) {
            Toast.makeText(ChangePasswordActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
          }
        });
      }
    });
  }

  public void handleChangeResult(Login response) {
    Long status = response.getStatus();

    // One side is a primitive, so the Long is unboxed and the values are compared as numbers.
    if (status == 200) {
      startActivity(new Intent(this, PanelActivity.class));
      Toast.makeText(this, "رمز عبور با موفقیت تغییر یافت.", Toast.LENGTH_SHORT).show();
      finish();
    } else {
      // An empty server message falls back to the generic retry text.
      Toast.makeText(this, !response.getMessage().isEmpty() ?
        response.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
    }
  }

  public void requireLogin() {
    // Without a login the user is sent to MainActivity and this screen is closed.
    if (!session.isLoggedIn()) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }

  public void setupBackClick() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ChangePasswordActivity.this.finish();
      }
    });
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  public void initCalligraphy() {
    CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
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
