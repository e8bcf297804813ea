/*
 * First sign-in step: takes a username, sends it to the account API and routes the user by the
 * action the server returns. "set-password" opens RegisterActivity, while "activation" and "login"
 * open LoginUserActivity, the first with an activation flag. If this screen was started with
 * onlyCallBackResult set to "ok", the next screen is started for a result under request code 1001
 * and told the same. A successful result is then handed back to this screen's caller before it
 * finishes; otherwise the next screen is simply started. A progress dialog covers each request
 * until its callback dismisses it.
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
import com.obbetor.app.modules.panel.model.Data;
import com.obbetor.app.modules.panel.model.Login;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;
import unnamed.AppUtils;

public class LoginActivity extends AppCompatActivity {

    private EditText usernameInput;
    private Button registerButton;
    private ImageView backButton;
    private String username;
    private ProgressDialog progressDialog;
    /**
     * "ok" means this screen was started for a result and must report back; any other value,
     * including the default "no", gives plain forward navigation.
     */
    private String callbackMode = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFont();
        setContentView(R.layout.activity_login);
        findViews();
        readIntentMessages();
        setupLoginButton();
    }
    private void readIntentMessages(){
        Intent receivedIntent = getIntent();
        // A caller can pass a "message" extra to show a toast on entry, and an
        // "onlyCallBackResult" extra to switch to result mode.
        if (receivedIntent.hasExtra("message")) {
            String message = receivedIntent.getStringExtra("message");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        if (receivedIntent.hasExtra("onlyCallBackResult")) {
            callbackMode = receivedIntent.getStringExtra("onlyCallBackResult");
        }
    }
    /**
     * Find Views
     */
    public void findViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_login_back);
        usernameInput = (EditText) this.findViewById(R.id.et_login_username);
        registerButton = (Button) this.findViewById(R.id.button_login_register);
        setupBackButton();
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
     * Setup register button
     */
    public void setupLoginButton() {
        AppUtils.init(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the username field because the result handlers later forward it to the
                // next screen.
                username = usernameInput.getText().toString();

                // Only an empty field is rejected here; no format check is done on this side.
                if (username.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "لطفا یک شماره یا ایمیل صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setMessage("در حال ارسال اطلاعات...");
                    progressDialog.show();


                    AccountApi<Login> accountApi = new AccountApi<>(LoginActivity.this);
                    accountApi.registerOrLogin(username, new AccountApi.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login result) {
                            // Picks the router: in result mode the next screen is started for a
                            // result, otherwise it is started plainly.
                            if(callbackMode.equals("ok")){
                                handleCallbackLoginResult(result);
                            }else{
                                handleLoginResult(result);
                            }

                            // Dismissed after routing in both paths, including when the reply
                            // carries an error status.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int errorMessageResId) {
                            Toast.makeText(LoginActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });

                }
            }
        });
    }

    // handle login result and send to activation , register or ...
    public void handleLoginResult(Login loginResponse) {
        // Status 200 with a known action navigates; a 200 with any other action shows a fixed
        // error, and any other status shows the server's message if it is non-empty, or else the
        // same fixed error.
        if (loginResponse.getStatus() == 200) {
            Data d = loginResponse.getData();
            if (d.getAction().equals("set-password")) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                i.putExtra("username", username);
                startActivity(i);
            } else if (d.getAction().equals("activation")) {
                Intent i = new Intent(LoginActivity.this, LoginUserActivity.class);
                i.putExtra("username", username);
                // The "activation" extra with value "ok" is what switches LoginUserActivity into
                // its activation layout with the resend countdown.
                i.putExtra("activation", "ok");
                startActivity(i);
            } else if (d.getAction().equals("login")) {
                Intent i = new Intent(LoginActivity.this, LoginUserActivity.class);
                i.putExtra("username", username);
                startActivity(i);
            }else{
                Toast.makeText(LoginActivity.this, "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
            }
        } else {
            String msgShow="خطایی رخ داده است دوباره امتحان نمایید.";
            // getMessage must not return null here, since isEmpty is called on it directly.
            if(!loginResponse.getMessage().isEmpty()){
                msgShow=loginResponse.getMessage();
            }
            Toast.makeText(LoginActivity.this, msgShow, Toast.LENGTH_SHORT).show();
        }
    }
    // activity for result callback
    public void handleCallbackLoginResult(Login loginResponse) {
        if (loginResponse.getStatus() == 200) {
            Data d = loginResponse.getData();
            if (d.getAction().equals("set-password")) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                i.putExtra("onlyCallBackResult", "ok");
                i.putExtra("username", username);
                // Request code 1001 is the one onActivityResult listens for; the same code is used
                // for all three destinations.
                startActivityForResult(i, 1001);
            } else if (d.getAction().equals("activation")) {
                Intent i = new Intent(LoginActivity.this, LoginUserActivity.class);
                // Passing onlyCallBackResult "ok" down puts LoginUserActivity in result mode,
                // where it ends with setResult(1, ...) instead of opening the main screen.
                i.putExtra("onlyCallBackResult", "ok");
                i.putExtra("username", username);
                i.putExtra("activation", "ok");
                startActivityForResult(i, 1001);
            } else if (d.getAction().equals("login")) {
                Intent i = new Intent(LoginActivity.this, LoginUserActivity.class);
                i.putExtra("onlyCallBackResult", "ok");
                i.putExtra("username", username);
                startActivityForResult(i, 1001);
            }else{
                Toast.makeText(LoginActivity.this, "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
            }
        } else {

            String msgShow="خطایی رخ داده است دوباره امتحان نمایید.";
            if(!loginResponse.getMessage().isEmpty()){
                msgShow=loginResponse.getMessage();
            }
            Toast.makeText(LoginActivity.this, msgShow, Toast.LENGTH_SHORT).show();
        }
    }

    // get request callback from other nested activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 is handled; result code 1 is the custom code LoginUserActivity sets in
        // result mode, not RESULT_OK.
        switch(requestCode){
            case 1001:
                if(resultCode==1) {
                    String userLoggedInStatus = data.getStringExtra("getLoginStatus");
                    // A non-empty login status is passed on to this screen's own caller as "ok"
                    // with result code 1, and this screen finishes so the caller sees it directly.
                    if (userLoggedInStatus != null && !userLoggedInStatus.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("getLoginStatus", "ok");
                        setResult(1, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // setup font
    public void setupFont() {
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
