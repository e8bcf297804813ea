/*
 * Lists the ads of one category in pages, filling an AdsFragmentAdapter from AdsService replies
 * that arrive in this activity's onSuccess and onError. The first load, endless scrolling and
 * pull-to-refresh all share the page counter. Each success appends its result and moves the
 * counter forward, and a refresh sets it back to 1 and clears the list. A failure leaves the
 * counter unchanged, so the same page is requested again. Tapping an ad opens AdsActivity with
 * that ad passed as the "ads" extra.
 */
package com.obbetor.app.modules.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import unnamed.AdsFragmentAdapter;
import unnamed.AdsService;
import unnamed.EndlessScrollHelper;
import unnamed.OnLoadMoreListener;

public class CategoryAdsActivity extends AppCompatActivity implements AdsFragmentAdapter.AdsFragmentViewHolder.AdClickListener, AdsService.ResultCallback<List<Ads>> {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private AdsFragmentAdapter adapter;
    /**
     * page holds the next page to request. It starts at 1 and is raised only in onSuccess, so a
     * page that fails is requested again on the next load.
     */
    private int page = 1;
    private TextView notFoundText;
    private AdsService adsLoader;
    private ProgressWheel mainProgress, footerProgress;
    private TextView titleText;
    private String categoryId, categoryName;
    private WaveSwipeRefreshLayout swipeRefresh;
    private EndlessScrollHelper scrollHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calligraphy's default font is set before the layout is inflated, so the text views
        // created by setContentView use it.
        setupFont();
        setContentView(R.layout.activity_category_ads);
        initViews();
        Intent intent = getIntent();
        // A missing category_id ends the activity with IllegalStateException. category_name is
        // read without a check, so a missing name appears as "null" in the title.
        if (intent.hasExtra("category_id")) {
            categoryId = intent.getStringExtra("category_id");
            categoryName = intent.getStringExtra("category_name");
        } else {
            throw new IllegalStateException("category id send is null");
        }
        // The adapter and scroll listener must exist before the first request, because onSuccess
        // appends to the adapter.
        setupRecycler();
        adsLoader = new AdsService(this);
        // The first load asks for page 1 directly. page is still 1 and becomes 2 on success, so
        // the first scroll load asks for page 2.
        adsLoader.loadAdsByCategory(1, "free", categoryId, this);
        titleText.setText("دسته بندی " + categoryName);
    }


    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_category_ads_back);
        mainProgress = (ProgressWheel) findViewById(R.id.category_ads_progress_wheel_main);
        footerProgress = (ProgressWheel) findViewById(R.id.category_ads_progress_wheel_footer);
        recyclerView = (RecyclerView) findViewById(R.id.rv_category_ads);
        notFoundText = (TextView) findViewById(R.id.tv_category_ads_not_found);
        titleText = (TextView) findViewById(R.id.tv_category_ads_title);
        setupBackButton();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdsFragmentAdapter(this);
        recyclerView.setAdapter(adapter);
        scrollHelper = new EndlessScrollHelper();
        // The footer wheel shown here stays visible until onSuccess or onError hides it.
        scrollHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerProgress.setVisibility(View.VISIBLE);
                adsLoader.loadAdsByCategory(page, "free", categoryId, CategoryAdsActivity.this);
            }
        });
        swipeRefresh = (WaveSwipeRefreshLayout) findViewById(R.id.waveSwipe_category_ads);
        swipeRefresh.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 2000 ms after the pull. It sets page to 1 and clears the adapter
                // before the request, so the new first page replaces the old list instead of being
                // added below it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        footerProgress.setVisibility(View.GONE);
                        mainProgress.setVisibility(View.GONE);
                        adapter.clear();
                        adsLoader.loadAdsByCategory(page, "free", categoryId, CategoryAdsActivity.this);
                    }
                }, 2000);
            }
        });
    }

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

    public void setupFont() {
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

    @Override
    public void onAdClick(Ads ads) {
        Intent intent = new Intent(CategoryAdsActivity.this, AdsActivity.class);
        intent.putExtra("ads", ads);
        startActivity(intent);
    }

    @Override
    public void onSuccess(List<Ads> result) {
        mainProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        // The refresh animation is stopped whether the request came from the first load, a scroll
        // or a pull.
        swipeRefresh.setRefreshing(false);
        adapter.addItems(result);
        // For example, after pages 1 and 2 succeed, page is 3 and the next scroll asks for page 3.
        page++;
    }

    @Override
    public void onError(int errorCode) {
        Toast.makeText(CategoryAdsActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
        mainProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // The scroll helper is told that the load failed. page stays as it was, so the next
        // attempt asks for the same page number.
        scrollHelper.pageFailed();
    }
}
