/*
 * Shows the account panel for a logged-in user. On creation it sets the default font, inflates the
 * layout, binds the views, and opens the login preference store and the user database helper. It
 * then checks the login flag, shows the stored name and wires each button. If the flag is false,
 * it starts MainActivity and finishes. Most buttons open another screen on top of this one; logout
 * clears both stores, returns to MainActivity and finishes, so back does not lead to the panel
 * again.
 */
package com.obbetor.app.modules.panel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AppDatabaseHelper;
import unnamed.PrefStore;

public class PanelActivity extends AppCompatActivity {

    private ImageView backImage;
    private Button myAdsButton, insertAdsButton, favoriteButton, editProfileButton, changePasswordButton, logoutButton;
    /**
     * loginSession holds the logged-in flag that checkLogin reads and logout clears; profileStore
     * supplies the user record shown in the header and is emptied on logout.
     */
    private PrefStore loginSession;
    private AppDatabaseHelper profileStore;
    private TextView usernameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the default font configuration is in place when the layout
        // is inflated.
        initCalligraphy();
        setContentView(R.layout.activity_panel);
        // initViews must come before setupUi, because setupUi reads the views and both stores that
        // initViews assigns.
        initViews();
        setupUi();
    }

    public void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_panel_back);
        myAdsButton = (Button) findViewById(R.id.button_panel_my_ads);
        insertAdsButton = (Button) findViewById(R.id.button_panel_insert_ads);
        favoriteButton = (Button) findViewById(R.id.button_panel_favorite);
        editProfileButton = (Button) findViewById(R.id.button_panel_edit_profile);
        changePasswordButton = (Button) findViewById(R.id.button_panel_change_password);
        logoutButton = (Button) findViewById(R.id.button_panel_logout);
        usernameText = (TextView) findViewById(R.id.tv_panel_username);
        // Login and user data
        loginSession = new PrefStore(this);
        profileStore = new AppDatabaseHelper(this);
        // The back image just finishes the panel, returning to whichever screen started it.
        setBackListener();
    }

    public void setupUi() {
        checkLogin();
        displayUserName();
        setMyAdsListener();
        setInsertAdsListener();
        setFavoriteListener();
        setEditProfileListener();
        setChangePasswordListener();
        setLogoutListener();
    }

    /**
     * When the flag is false, MainActivity is started and this activity finishes; finish does not
     * return from setupUi, so the remaining setup calls still run on this instance.
     */
    public void checkLogin() {
        if (!loginSession.isLoggedIn()) {
            Intent intent = new Intent(PanelActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void displayUserName() {
        // Only the "name" entry of the user map is shown, followed by a fixed greeting suffix.
        HashMap<String, String> userDetails = profileStore.getUser();
        String name = userDetails.get("name");
        String email = userDetails.get("email");
        usernameText.setText(name + " خوش آمدی");
    }

    public void setMyAdsListener() {
        myAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, AdsListActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setInsertAdsListener() {
        insertAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, AddAdsActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setFavoriteListener() {
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, FavoriteActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setEditProfileListener() {
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setChangePasswordListener() {
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanelActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setLogoutListener() {
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag and the stored user are cleared before navigating, so a later
                // checkLogin on a new panel sends the user back to MainActivity.
                loginSession.setLoggedIn(false);
                profileStore.clearUser();
                Intent intent = new Intent(PanelActivity.this, MainActivity.class);
                Toast.makeText(PanelActivity.this, "با موفقیت از حساب کاربری خود خارج شدید.", Toast.LENGTH_SHORT).show();
                startActivity(intent);
                // Finishing removes the panel from the back stack, so back from MainActivity
                // cannot reopen a logged-out panel.
                finish();
            }
        });
    }

    public void setBackListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initCalligraphy() {
        // Installs a process-wide default font from the app assets; the fontPath attribute lets
        // single views in a layout name a different font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity receive the configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
