/*
 * Shows a paged list of ads that AdsService returns for the type "premium", growing on scroll and
 * reloading on a pull to refresh. As the service's ResultCallback, the fragment asks for page 1 in
 * onCreateView, and EndlessScrollHelper asks for currentPage through onLoadMore. onSuccess appends
 * each page and advances currentPage, and onError toasts the code and reports the failure to the
 * helper. A tapped ad opens AdsActivity carrying the ad.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.datamodel.Ads;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

public class PremiumAdsFragment extends Fragment implements AdsFragmentAdapter.AdsFragmentViewHolder.AdClickListener, AdsService.ResultCallback<List<Ads>> {

    private ProgressWheel mainProgress;
    private ProgressWheel footerProgress;
    private AdsFragmentAdapter adsAdapter;
    RecyclerView recyclerView;
    /**
     * Next page to request. It advances only in onSuccess, so after an error the next load-more
     * asks for the same page again.
     */
    private int currentPage = 1;
    private AdsService adsLoader;

    private WaveSwipeRefreshLayout swipeRefresh;
    private EndlessScrollHelper endlessScrollHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_1_recyclerview, container, false);
        initViews(v);
        // Set up after initViews, but the load-more callback only reads adsLoader when it fires,
        // by which point it exists.
        adsLoader = new AdsService<>(getContext());
        // Page 1 is requested directly, and a view made again starts its list from page 1, so
        // currentPage goes back to 1 here and becomes 2 when this result arrives.
        currentPage = 1;
        adsLoader.loadAdsPage(1, "premium", this);
        return v;
    }
    private void initViews(View v) {
        mainProgress = (ProgressWheel) v.findViewById(R.id.fragment_1_progress_wheel_main);
        footerProgress = (ProgressWheel) v.findViewById(R.id.fragment_1_progress_wheel_footer);
        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_1_recycler_view);
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);
        adsAdapter = new AdsFragmentAdapter(this);
        recyclerView.setAdapter(adsAdapter);
        endlessScrollHelper = new EndlessScrollHelper();
        // Shows the footer spinner. onSuccess and onError hide it.
        endlessScrollHelper.attach(recyclerView, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerProgress.setVisibility(View.VISIBLE);
                adsLoader.loadAdsPage(currentPage, "premium", PremiumAdsFragment.this);
            }
        });


        swipeRefresh = (WaveSwipeRefreshLayout) v.findViewById(R.id.waveSwipe_fragment_1_recycler_view);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary, following a reference since resolveRefs is true, and
        // uses data as the wave colour.
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        swipeRefresh.setWaveColor(color);
        swipeRefresh.setColorSchemeColors(Color.WHITE);

        swipeRefresh.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 2000 ms after the pull before reloading, posted to a Handler on the thread
                // running onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Back to page 1 before the request, so onSuccess lands on 2 afterwards.
                        // The adapter is cleared first so the fresh page 1 does not follow the old
                        // rows.
                        currentPage = 1;
                        footerProgress.setVisibility(View.GONE);
                        mainProgress.setVisibility(View.GONE);
                        adsAdapter.clear();
                        adsLoader.loadAdsPage(currentPage, "premium", PremiumAdsFragment.this);
                    }
                }, 2000);
            }
        });
    }


    public static PremiumAdsFragment newInstance() {
        Bundle args = new Bundle();
        PremiumAdsFragment fragment = new PremiumAdsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAdClick(Ads ads) {
        Intent intent = new Intent(getActivity(), AdsActivity.class);
        // The ad object itself is passed under the "ads" extra, not just an identifier.
        intent.putExtra("ads", ads);
        startActivity(intent);
    }

    /**
     * Trace: page 3 arrives, its ads follow pages 1 and 2, and currentPage becomes 4. The main,
     * footer and refresh spinners all stop, whichever started the load.
     */
    @Override
    public void onSuccess(List<Ads> ads) {
        mainProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        adsAdapter.addItems(ads);
        currentPage++;
    }

    @Override
    public void onError(int code) {
        // The numeric code follows the fixed text directly, with no space.
        String errorText = "خطا در دریافت اطلاعات کد خطا" + String.valueOf(code);
        Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
        mainProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // Tells EndlessScrollHelper the request failed; there is no matching call on success.
        endlessScrollHelper.pageFailed();
    }
}
