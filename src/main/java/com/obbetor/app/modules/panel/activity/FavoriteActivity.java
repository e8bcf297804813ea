/*
 * Shows the user's favorite ads in a list and opens an ad's detail screen when a row is tapped. On
 * create it sets the font, inflates the layout, wires the views, builds the adapter and
 * pull-to-refresh, then asks the ads service for favorites with itself as the callback. The reply
 * comes back through onSuccess or onError. Those methods hide the wheels, stop the refresh
 * animation, and either fill the adapter or show the not-found text. A pull-to-refresh and every
 * restart empty the adapter and run the same load again.
 */
package com.obbetor.app.modules.panel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.datamodel.Ads;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdsItemAdapter;
import unnamed.AdsService;

/**
 * Serves as both the result callback for the favorites load and the click listener for list rows,
 * so the service and the adapter report straight into this activity.
 */
public class FavoriteActivity extends AppCompatActivity implements AdsService.ResultCallback<List<Ads>>,AdsItemAdapter.AdsItemViewHolder.AdsItemClickListener {
    private AdsService favoritesLoader;
    private ImageView backButton;
    private WaveSwipeRefreshLayout swipeRefreshLayout;
    private ProgressWheel mainProgressWheel;
    private ProgressWheel footerProgressWheel;
    private RecyclerView favoriteList;
    private TextView notFoundText;
    private AdsItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView so the layout is inflated with it.
        setupFont();
        setContentView(R.layout.activity_favorite);

        findViews();
        // Must run after findViews because it uses the recycler found there, and before the load
        // starts because onSuccess writes into the adapter it creates.
        setupRecyclerAndRefresh();

        favoritesLoader=new AdsService<>(this);
        favoritesLoader.loadFavoriteAds(this);
    }

    /**
     * Find Views
     */
    public void findViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_favorite_back);
        mainProgressWheel = (ProgressWheel) this.findViewById(R.id.favorite_progress_wheel_main);
        footerProgressWheel = (ProgressWheel) this.findViewById(R.id.favorite_progress_wheel_footer);
        favoriteList = (RecyclerView) this.findViewById(R.id.rv_favorite);
        notFoundText = (TextView) findViewById(R.id.tv_favorite_not_found);
        // Called here because it needs backButton, which is only assigned on the line above.
        setupBackButton();
    }

    private void setupRecyclerAndRefresh() {
        favoriteList.setLayoutManager(new LinearLayoutManager(FavoriteActivity.this));
        adapter = new AdsItemAdapter(FavoriteActivity.this);

        favoriteList.setAdapter(adapter);
        swipeRefreshLayout = (WaveSwipeRefreshLayout) this.findViewById(R.id.waveSwipe_favorite);
        final TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a theme colour reference is followed to its final value, so
        // typedValue.data holds the primary colour used for the wave.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        swipeRefreshLayout.setWaveColor(typedValue.data);
        swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        swipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts two seconds after the pull; the refresh spinner keeps turning
                // until onSuccess or onError calls setRefreshing(false).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerProgressWheel.setVisibility(View.GONE);
                        mainProgressWheel.setVisibility(View.GONE);
                        // Emptied first so that after the reload the list holds only what the new
                        // load adds.
                        adapter.clear();
                        favoritesLoader.loadFavoriteAds(FavoriteActivity.this);
                    }
                }, 2000);
            }
        });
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // setup font
    public void setupFont(){
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/iranian_sans.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );
    }
    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemClick(Ads ads) {
        Intent intent=new Intent(FavoriteActivity.this, AdsActivity.class);
        // Ads is passed as an extra under the key "ads", which compiles only because Ads is
        // Parcelable or Serializable.
        intent.putExtra("ads",ads);
        startActivity(intent);
    }
    @Override
    public void onSuccess(List<Ads> data) {
        mainProgressWheel.setVisibility(View.GONE);
        footerProgressWheel.setVisibility(View.GONE);
         swipeRefreshLayout.setRefreshing(false);
        // An empty result leaves the adapter untouched; because every reload clears it first, the
        // list stays empty and only the not-found text shows.
        if(data.isEmpty()){
            notFoundText.setVisibility(View.VISIBLE);
        }else{
            adapter.addAds(data);
            notFoundText.setVisibility(View.GONE);
        }


    }
    @Override
    public void onError(int errorMessage) {
        Toast.makeText(this, R.string.error_api, Toast.LENGTH_SHORT).show();
        mainProgressWheel.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        footerProgressWheel.setVisibility(View.GONE);
        // A restart means the screen was stopped, for example behind the detail screen opened by
        // onItemClick; the main wheel is shown and the list is rebuilt from a fresh load.
        mainProgressWheel.setVisibility(View.VISIBLE);
        adapter.clear();
        favoritesLoader.loadFavoriteAds(this);

    }
}
