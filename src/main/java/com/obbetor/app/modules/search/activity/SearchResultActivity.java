/*
 * Shows paged ad results for the filters sent by SearchActivity. The seven string extras are
 * stored once and repeated on every request to AdsService, whose results come back through
 * onSuccess or onError. currentPage is the state shared by the first load, endless-scroll loading
 * and pull-to-refresh: each success advances it, a failure leaves it as it is, and a refresh
 * resets it to 1 after clearing the list. Tapping an ad opens AdsActivity with that ad.
 */
package com.obbetor.app.modules.search.activity;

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

public class SearchResultActivity extends AppCompatActivity implements AdsFragmentAdapter.AdsFragmentViewHolder.AdClickListener, AdsService.ResultCallback<List<Ads>> {

    private ImageView backButton;
    private RecyclerView resultRecyclerView;
    private AdsFragmentAdapter resultAdapter;
    private ProgressWheel mainProgressWheel;
    private ProgressWheel footerProgressWheel;
    private WaveSwipeRefreshLayout swipeRefreshLayout;
    private EndlessScrollHelper scrollHelper;
    private AdsService resultLoader;
    /**
     * Next page to request; starts at 1 to match the page requested in onCreate.
     */
    private int currentPage = 1;
    /**
     * Filter values kept as received, so each later page or refresh sends the same query.
     */
    private String categoryIdValue;
    private String regionIdValue;
    private String priceMaxValue;
    private String priceMinValue;
    private String patternValue;
    private String cityIdValue;
    private String imageStatusValue;
    private TextView notFoundText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCalligraphy();
        setContentView(R.layout.activity_search_result);
        initViews();
        Intent recevedIntent = getIntent();
        // All seven extras are required; SearchActivity's search click supplies every one.
        if (recevedIntent.hasExtra("cat_id") && recevedIntent.hasExtra("region_id") && recevedIntent.hasExtra("city_id") && recevedIntent.hasExtra("priceMax")
                && recevedIntent.hasExtra("priceMin") && recevedIntent.hasExtra("pattern") && recevedIntent.hasExtra("image_status")) {
            categoryIdValue = recevedIntent.getStringExtra("cat_id");
            regionIdValue = recevedIntent.getStringExtra("region_id");
            cityIdValue = recevedIntent.getStringExtra("city_id");
            priceMaxValue = recevedIntent.getStringExtra("priceMax");
            priceMinValue = recevedIntent.getStringExtra("priceMin");
            patternValue = recevedIntent.getStringExtra("pattern");
            imageStatusValue = recevedIntent.getStringExtra("image_status");
            // The list and its scroll and refresh listeners are set up before resultLoader exists;
            // they only use it when triggered, after the assignment below.
            setUpResultList();
            resultLoader = new AdsService<>(this);
            // The first request is page 1; its onSuccess moves currentPage to 2 for the first
            // scroll load.
            resultLoader.searchAds(1, categoryIdValue, regionIdValue, cityIdValue, priceMaxValue, priceMinValue, patternValue, imageStatusValue, this);
        } else {
            // Missing extras send the user back to the search form with a toast, and finish closes
            // this screen so back does not return to an empty result list.
            Intent searchActivity = new Intent(SearchResultActivity.this, SearchActivity.class);
            Toast.makeText(SearchResultActivity.this, "لطفا یکی از فیلدها را پر نمایید", Toast.LENGTH_SHORT).show();
            startActivity(searchActivity);
            finish();
        }
    }


    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_search_result_back);
        mainProgressWheel = (ProgressWheel) findViewById(R.id.search_result_progress_wheel_main);
        footerProgressWheel = (ProgressWheel) findViewById(R.id.search_result_progress_wheel_footer);
        resultRecyclerView = (RecyclerView) findViewById(R.id.rv_search_result);
        notFoundText = (TextView) findViewById(R.id.tv_search_result_not_found);
        setUpBackButton();
    }

    private void setUpResultList() {
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new AdsFragmentAdapter(this);
        resultRecyclerView.setAdapter(resultAdapter);
        scrollHelper = new EndlessScrollHelper();
        scrollHelper.attach(resultRecyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // currentPage was already advanced by the last onSuccess, so this asks for the
                // next unseen page, e.g. page 3 after pages 1 and 2 have loaded.
                footerProgressWheel.setVisibility(View.VISIBLE);
                resultLoader.searchAds(currentPage, categoryIdValue, regionIdValue, cityIdValue, priceMaxValue, priceMinValue, patternValue, imageStatusValue, SearchResultActivity.this);
            }
        });
        swipeRefreshLayout = (WaveSwipeRefreshLayout) findViewById(R.id.waveSwipe_search_result);
        swipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs through a Handler after 2000 ms, and until then the old items
                // stay in the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Page and list are reset before the request, so the refreshed page 1
                        // replaces the old items instead of being appended after them.
                        currentPage = 1;
                        footerProgressWheel.setVisibility(View.GONE);
                        mainProgressWheel.setVisibility(View.GONE);
                        resultAdapter.clear();
                        resultLoader.searchAds(currentPage, categoryIdValue, regionIdValue, cityIdValue, priceMaxValue, priceMinValue, patternValue, imageStatusValue, SearchResultActivity.this);

                    }
                }, 2000);
            }
        });
    }

    public void setUpBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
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
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onAdClick(Ads ads) {
        Intent intent = new Intent(this, AdsActivity.class);
        // putExtra with an object needs Ads to be Parcelable or Serializable.
        intent.putExtra("ads", ads);
        startActivity(intent);
    }

    @Override
    public void onSuccess(List<Ads> result) {
        mainProgressWheel.setVisibility(View.GONE);
        footerProgressWheel.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        // The not-found message appears only for an empty first page; an empty later page just
        // appends nothing.
        if (currentPage == 1 && result.isEmpty()) {
            notFoundText.setVisibility(View.VISIBLE);
            notFoundText.setText("آگهی یافت نشد");
        } else {
            resultAdapter.addItems(result);
            notFoundText.setVisibility(View.GONE);
        }

        // Incremented after both branches, so e.g. an empty first page still moves currentPage to
        // 2.
        currentPage++;
    }

    @Override
    public void onError(int code) {
        // currentPage is left unchanged, so the next scroll or refresh asks for the same page
        // again, and the scroll helper is notified through pageFailed.
        Toast.makeText(this, R.string.error_api, Toast.LENGTH_SHORT).show();
        mainProgressWheel.setVisibility(View.GONE);
        footerProgressWheel.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        scrollHelper.pageFailed();
    }
}
