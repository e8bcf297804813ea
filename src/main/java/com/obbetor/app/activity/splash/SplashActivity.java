/*
 * Shows a splash screen while it downloads start-up data in a fixed order: settings, then
 * categories, then places, then custom field definitions. Each list is written to the local
 * database through a new AppDatabaseHelper before the next request starts. The background image
 * and progress colour are read from PrefStore before loadSettings is called, so they use whatever
 * values were already stored when the screen opened. The app moves on to MainActivity only after
 * the last list has been stored.
 */
package com.obbetor.app.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import unnamed.AppDatabaseHelper;
import unnamed.Category;
import unnamed.CustomFieldDefinition;
import unnamed.PrefStore;
import unnamed.Place;
import unnamed.RegionDataLoader;

public class SplashActivity extends AppCompatActivity {

    RelativeLayout rootLayout;
    /**
     * A single loader instance serves all four requests of the chain.
     */
    RegionDataLoader apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        initViews();
    }

    void initViews() {
        apiClient = new RegionDataLoader(this);

        PrefStore pref = new PrefStore(this);
        String bg_url = pref.getString("URL_SPLASH_PIC", "");
        ImageView background = (ImageView) findViewById(R.id.iv_activity_splash_bg);
        // An empty stored URL means the bundled splash drawable is shown. A remote picture skips
        // Glide's memory cache, so each launch gets it from the disk cache or the network instead
        // of from memory.
        if (bg_url.equals("")) {
            RequestOptions option = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(this).load(R.drawable.splash).apply(option).into(background);
        } else {
            RequestOptions option = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true);
            Glide.with(this).load(bg_url).apply(option).into(background);

        }
        // The default hex colour is used when none is stored. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, and that exception would escape
        // onCreate.
        String color = pref.getString("SPLASH_PROGRESS_COLOR", "#c10c1a");
        ProgressWheel wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        wheel.setBarColor(Color.parseColor(color));
        fetchConfig();
    }

    // Each step starts the next one on success; any failure shows a retry snackbar.
    void fetchConfig() {

        apiClient.loadSettings(new RegionDataLoader.SettingsCallback() {
            @Override
            public void onSettingsLoaded() {
                fetchCategories();
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }

    void fetchCategories() {

        apiClient.loadCategories(new RegionDataLoader.CategoryCallback() {
            @Override
            public void onLoaded(List<Category> response) {
                // Categories are saved before places are requested, so a failure later in the
                // chain leaves the lists already saved in the database.
                new AppDatabaseHelper(SplashActivity.this).saveCategories(response);
                fetchRegions();
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }

    void fetchRegions() {

        apiClient.loadRegions(new RegionDataLoader.RegionCallback() {
            @Override
            public void onLoaded(List<Place> response) {
                new AppDatabaseHelper(SplashActivity.this).savePlaces(response);
                fetchCustomFields();
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });
    }

    void fetchCustomFields() {


        apiClient.loadCustomFields(new RegionDataLoader.CustomFieldCallback() {
            @Override
            public void onLoaded(List<CustomFieldDefinition> response) {
                new AppDatabaseHelper(SplashActivity.this).saveFields(response);
                openMainActivity();
            }

            @Override
            public void onFailure(int code, String message) {
                showError(message);
            }
        });

    }

    public void openMainActivity() {

        // The wait is 1000 ms after the custom fields are saved. finish() then removes the splash,
        // so Back from MainActivity does not return to it.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
    }

    public void showError(String message) {
        ProgressWheel wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // rootLayout is looked up only on this error path, because the Snackbar needs a view to
        // attach to.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_activity_splash);
        wheel.setVisibility(View.GONE);
        // LENGTH_INDEFINITE keeps the message on screen until the retry action is tapped.
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
        // Retry starts a new SplashActivity and finishes this one, so the whole chain runs again
        // from the settings step instead of resuming at the request that failed.
        snackbar.setAction("دریافت مجدد", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
        snackbar.show();
    }

}
