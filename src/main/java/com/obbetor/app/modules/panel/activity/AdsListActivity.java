/*
 * Shows the logged-in user's ads in a pull-to-refresh list fetched through AccountApi with the
 * session token. The activity is both the callback for list loads and the listener for the row
 * buttons. Loads happen in onCreate, two seconds after a swipe, and in onRestart; both reload
 * paths clear the adapter before fetching, and onSuccess then passes the new list to addAds.
 * Delete asks for confirmation, sends the request, and then reuses onRestart to reload. View, edit
 * and upgrade open other screens, passing the ad or its id as extras.
 */
package com.obbetor.app.modules.panel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.model.Login;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;
import unnamed.AdsListAdapter;
import unnamed.AppUtils;
import unnamed.StyledDialog;

/**
 * Implements both interfaces, so `this` is passed as the getUserAds callback and as the
 * AdsListAdapter row listener.
 */
public class AdsListActivity extends AppCompatActivity implements AccountApi.ResultCallback<List<Ads>>, AdsListAdapter.AdsViewHolder.AdsActionListener {
  private RecyclerView adsRecyclerView;
  private AdsListAdapter adsAdapter;
  /**
   * Session map filled in initViews; its "token" entry is sent with every request on this screen.
   */
  private HashMap<String, String> userData;
  private ProgressWheel mainProgress;
  /**
   * Footer wheel is only ever hidden here, never shown.
   */
  private ProgressWheel footerProgress;
  private AccountApi adsLoader;
  private WaveSwipeRefreshLayout swipeRefresh;
  private TextView emptyText;
  private ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Font defaults are set before the layout is inflated, so the inflated views use them.
    initCalligraphy();
    setContentView(R.layout.activity_ads_list);
    // initViews must run first: setupList needs adsRecyclerView, and the fetch below needs
    // userData.
    initViews();
    setupList();
    adsLoader = new AccountApi(this);
    // String.valueOf turns a missing token into the text "null" instead of throwing, so the
    // request is still sent.
    adsLoader.getUserAds(String.valueOf(userData.get("token")), this);
  }

  public void initViews() {
    backButton = (ImageView) findViewById(R.id.iv_ads_list_back);
    mainProgress = (ProgressWheel) findViewById(R.id.ads_list_progress_wheel_main);
    footerProgress = (ProgressWheel) findViewById(R.id.ads_list_progress_wheel_footer);
    adsRecyclerView = (RecyclerView) findViewById(R.id.rv_ads_list);
    emptyText = (TextView) findViewById(R.id.tv_ads_list_not_found);
    userData = AppUtils.getSession(this);
    setupBackClick();
  }

  private void setupList() {
    adsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    adsAdapter = new AdsListAdapter(this);
    adsRecyclerView.setAdapter(adsAdapter);
    swipeRefresh = (WaveSwipeRefreshLayout) findViewById(R.id.waveSwipe_ads_list);
    TypedValue typedValue = new TypedValue();
    // resolveRefs is true, so references are followed and typedValue.data holds the theme's
    // primary color as an int for the wave.
    getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
    swipeRefresh.setWaveColor(typedValue.data);
    swipeRefresh.setColorSchemeColors(Color.WHITE);
    swipeRefresh.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The Handler is created on the UI thread, so the reload runs there after 2000 ms; the
        // wave stops spinning only when onSuccess or onFailure runs.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            footerProgress.setVisibility(View.GONE);
            mainProgress.setVisibility(View.GONE);
            // Rows are cleared before the new fetch so that the fetched list replaces the old
            // rows.
            adsAdapter.clear();
            adsLoader.getUserAds(String.valueOf(userData.get("token")), AdsListActivity.this);
          }
        }, 2000);
      }
    });
  }

  public void setupBackClick() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AdsListActivity.this.finish();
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
    // Wrapping the base context lets Calligraphy apply the default font to the views this activity
    // inflates.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  public void onItemClick(Ads ad) {
    //start ads activity and show details
    Intent intentAds = new Intent(this, AdsActivity.class);
    // The whole Ads object travels as an extra, so Ads must be Serializable or Parcelable.
    intentAds.putExtra("ads", ad);
    startActivity(intentAds);
  }

  @Override
  public void onDeleteClick(final Ads ad) {
    new StyledDialog.Builder(this)
      .setDialogType(StyledDialog.DialogType.ALERT)
      .setTitle("هشدار")
      .setGravity(Gravity.CENTER)
      .setMessage("آیا از حذف این آگهی اطمینان دارید؟")
      .setGravity(Gravity.CENTER)
      .addButton("بله", -1, -1, StyledDialog.ButtonType.POSITIVE, StyledDialog.ButtonAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The ad id is sent as text alongside the session token.
          adsLoader.deleteAds(String.valueOf(userData.get("token")), String.valueOf(ad.getId()),
            new AccountApi.ResultCallback<Login>() {
            @Override
            public void onSuccess(Login response) {
              // Only status 200 counts as deleted; any other status shows the generic retry
              // message.
              if (response.getStatus() == 200L) {
                Toast.makeText(AdsListActivity.this, "آگهی با موفقیت حذف گردید", Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(AdsListActivity.this, "خطایی رخ داده است دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
              }
              // Reuses onRestart to reload the list after any answer, successful or not.
              AdsListActivity.this.onRestart();
            }

            @Override
            public void onFailure(int error) {
              Toast.makeText(AdsListActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
              AdsListActivity.this.onRestart();
            }
          });
          // The dialog closes as soon as the request is sent, without waiting for the answer.
          dialogInterface.dismiss();
        }
      })
      .addButton("خیر", -1, -1, StyledDialog.ButtonType.NEGATIVE, StyledDialog.ButtonAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
        }
      })
      .show();
  }

  @Override
  public void onEditClick(Ads ad) {
    Intent intentEditAds = new Intent(this, AddAdsActivity.class);
    // The "ok" marker tells AddAdsActivity to edit the ad with the given adsId instead of creating
    // one.
    intentEditAds.putExtra("editMode", "ok");
    intentEditAds.putExtra("adsId", String.valueOf(ad.getId()));
    startActivity(intentEditAds);
    // This screen is closed, so going back from the editor does not return to it.
    finish();
  }

  @Override
  public void onUpgradeClick(Ads ad) {
    Intent intentPayment = new Intent(this, PaymentActivity.class);
    intentPayment.putExtra("adsId", String.valueOf(ad.getId()));
    // This activity stays open, so onRestart reloads the list when the user comes back from
    // payment.
    startActivity(intentPayment);
  }

  @Override
  public void onSuccess(List<Ads> adsList) {
    mainProgress.setVisibility(View.GONE);
    footerProgress.setVisibility(View.GONE);
    swipeRefresh.setRefreshing(false);
    // On an empty result the rows are not touched, and the "not found" text is shown instead.
    if (adsList.isEmpty()) {
      emptyText.setVisibility(View.VISIBLE);
    } else {
      adsAdapter.addAds(adsList);
      emptyText.setVisibility(View.GONE);
    }
  }

  @Override
  public void onFailure(int error) {
    // The error code is ignored, and emptyText keeps whatever visibility it had.
    Toast.makeText(this, R.string.error_api, Toast.LENGTH_SHORT).show();
    mainProgress.setVisibility(View.GONE);
    swipeRefresh.setRefreshing(false);
  }

  /**
   * Runs on return to this screen, and is also called when the delete request is answered. It
   * shows the main wheel, clears the list and fetches it again.
   */
  @Override
  public void onRestart() {
    super.onRestart();
    footerProgress.setVisibility(View.GONE);
    mainProgress.setVisibility(View.VISIBLE);
    adsAdapter.clear();
    adsLoader.getUserAds(String.valueOf(userData.get("token")), this);
  }
}
