/*
 * Exercises the new ads, categories and urgent tabs of MainActivity, and CategoryAdsActivity,
 * against the API server. The tests check paging, pull-to-refresh, row highlighting, error toasts
 * and back navigation. moreAds seeds extra ads before startApp so that a second page exists. tab
 * returns a tab's view, and waitFor and waitForRows poll until the lists settle. Counts such as 14
 * and 12 are page 1's 10 rows plus what page 2 holds; a pull drops back to the 10 of page 1.
 */
package com.obbetor.app;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.obbetor.app.activity.AdsActivity;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.category.activity.CategoryAdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Jobs 4, 5 and 6: the new ads, urgent ads and categories tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsListsTest extends BrowseSupport {

    /**
     * Scrolling to row 9, the last row of page 1, brings page 2 and a count of 14. Pulling then
     * reloads only page 1, and the count of 10 shows the page-2 rows were dropped. The clicked
     * row's ad reaches AdsActivity as the parcelable extra ads.
     */
    @Test
    public void newAdsTabPagesOnScrollRefreshesOnPullAndOpensAnAd() throws Exception {
        moreAds(1);
        MainActivity main = startApp();
        View tab = tab(main, 0);
        final RecyclerView list = waitForRows((RecyclerView) tab.findViewById(R.id.fragment_1_recycler_view), 10);
        for (int i = 0; i < list.getChildCount(); i++) { // page 1 too holds free ads only
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.tv_fragment_1_item_type).getVisibility());
        }
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(0);
        waitForRows(list, 14);
        pull((SwipeRefreshLayout) tab.findViewById(R.id.waveSwipe_fragment_1_recycler_view));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitForRows(list, 10).getChildAt(0).performClick();
        Intent intent = started(main);
        assertEquals(AdsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(text(list.getChildAt(0), R.id.tv_fragment_1_item_title), ((Ads) intent.getParcelableExtra("ads")).getTitle());
    }

    /**
     * Every urgent row shows the type label that new-ads rows hide, this tab's paging ends at 12,
     * and the opened ad has premium 1.
     */
    @Test
    public void urgentTabListsPremiumAdsPageByPageAndOpensAnAd() throws Exception {
        moreAds(2);
        MainActivity main = startApp();
        View tab = tab(main, 2);
        final RecyclerView list = waitForRows((RecyclerView) tab.findViewById(R.id.fragment_1_recycler_view), 10);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.tv_fragment_1_item_type).getVisibility());
        }
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        waitForRows(list, 12);
        pull((SwipeRefreshLayout) tab.findViewById(R.id.waveSwipe_fragment_1_recycler_view));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitForRows(list, 10).getChildAt(0).performClick();
        assertEquals(1, (int) ((Ads) next(main, AdsActivity.class).getIntent().getParcelableExtra("ads")).getPremium());
    }

    /**
     * Detaching and re-attaching the urgent fragment rebuilds its view. The remade list shows 10
     * rows and again reaches 12 on a scroll to row 9. That shows its paging restarted at page 1
     * rather than asking for the page after the one already loaded.
     */
    @Test
    public void aRemadeUrgentTabPagesFromItsFirstPageAgain() throws Exception {
        moreAds(2);
        MainActivity main = startApp();
        final RecyclerView list = waitForRows((RecyclerView) tab(main, 2).findViewById(R.id.fragment_1_recycler_view), 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        ViewPager pager = main.findViewById(R.id.viewpager);
        Fragment urgent = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        main.getSupportFragmentManager().beginTransaction().detach(urgent).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(urgent).commitNow();
        final RecyclerView remade = waitForRows((RecyclerView) urgent.getView().findViewById(R.id.fragment_1_recycler_view), 10);
        remade.scrollToPosition(9);
        waitFor(() -> remade.getAdapter().getItemCount() == 12);
    }

    /**
     * On the urgent tab, row 0 is a highlighted ad and row 1 is not; background reads the colour
     * of each row's relative layout.
     */
    @Test
    public void onlyHighlightedRowsTakeTheHighlightColour() throws Exception {
        MainActivity main = startApp();
        RecyclerView list = waitForRows((RecyclerView) tab(main, 2).findViewById(R.id.fragment_1_recycler_view), 2);
        assertEquals(Color.parseColor("#fff3c4"), background(list.getChildAt(0), R.id.rl_fragment_1_item_relativeLayout));
        assertEquals(Color.WHITE, background(list.getChildAt(1), R.id.rl_fragment_1_item_relativeLayout));
    }

    /**
     * With the server stopped, the refresh toast carries error code 500. The refresh indicator
     * must also stop, so that another pull can start.
     */
    @Test
    public void aListWhoseServerIsDownSaysSoWhenRefreshed() throws Exception {
        MainActivity main = startApp();
        View tab = tab(main, 0);
        waitForRows((RecyclerView) tab.findViewById(R.id.fragment_1_recycler_view), 1);
        server.stop();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.waveSwipe_fragment_1_recycler_view);
        pull(swipe);
        waitFor(() -> "خطا در دریافت اطلاعات کد خطا500".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Page 2 fails while the server is down and must not count as loaded. Once the server is back,
     * a later scroll to the end asks for it again and reaches 14.
     */
    @Test
    public void aFailedPageIsAskedForAgainByTheNextScrollToTheEnd() throws Exception {
        moreAds(1);
        MainActivity main = startApp();
        final RecyclerView list = tab(main, 0).findViewById(R.id.fragment_1_recycler_view);
        // Laid out in the window, only the first rows show, so only the scroll asks for page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        server.stop();
        list.scrollToPosition(9);
        waitFor(() -> "خطا در دریافت اطلاعات کد خطا500".equals(ShadowToast.getTextOfLatestToast()));
        moreAds(1); // the server is back
        final LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        waitFor(() -> { // up and to the end again, until a scroll to the end brings page 2
            // The first visible row picks the direction: at the top it scrolls to row 9, otherwise
            // back to 0. Each poll therefore makes a fresh scroll to the end.
            list.scrollToPosition(rows.findFirstVisibleItemPosition() == 0 ? 9 : 0);
            return list.getAdapter().getItemCount() == 14;
        });
    }

    /**
     * The root grid shows 4 categories. Tapping the first shows its 2 children and the all-ads
     * card, and tapping a leaf starts CategoryAdsActivity with the id "3" as a string. The card
     * opens the parent's ads, paged from 10 to 12. The first back returns the grid to the root and
     * hides the card while the activity stays; the second back finishes it.
     */
    @Test
    public void categoriesTabOpensChildrenAndCategoryAdsAndBackGoesUpThenLeaves() throws Exception {
        moreAds(5);
        MainActivity main = startApp();
        View tab = tab(main, 1);
        final RecyclerView grid = waitForRows((RecyclerView) tab.findViewById(R.id.fragment_2_recycler_view), 4);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick(); // وسایل نقلیه
        assertEquals(2, waitForRows(grid, 2).getAdapter().getItemCount());
        assertEquals("همه آگهی های دسته بندی وسایل نقلیه", text(tab, R.id.tv_fragment_2_all_category_name));
        grid.getChildAt(1).performClick(); // موتورسیکلت, a leaf
        Intent leaf = started(main);
        assertEquals(CategoryAdsActivity.class.getName(), leaf.getComponent().getClassName());
        assertEquals("3", leaf.getStringExtra("category_id"));

        tab.findViewById(R.id.cv_fragment_2_all_category).performClick();
        CategoryAdsActivity category = next(main, CategoryAdsActivity.class);
        assertEquals("دسته بندی وسایل نقلیه", text(category.getWindow().getDecorView(), R.id.tv_category_ads_title));
        final RecyclerView ads = waitForRows((RecyclerView) category.findViewById(R.id.rv_category_ads), 10);
        ads.scrollToPosition(9);
        waitFor(() -> ads.getAdapter().getItemCount() == 12);
        waitForRows(ads, 12).getChildAt(0).performClick();
        assertEquals("موتور هوندا ۱۲۵", ((Ads) next(category, AdsActivity.class).getIntent().getParcelableExtra("ads")).getTitle());

        // Back is sent as a down and up pair, the way a key press arrives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.cv_fragment_2_all_category).getVisibility());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * Category 9 has no free ads, so once the progress wheel hides the list is still empty.
     */
    @Test
    public void aCategoryWithoutFreeAdsListsNothingAndNoCategoryIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryAdsActivity.class);
        CategoryAdsActivity category = Robolectric.buildActivity(CategoryAdsActivity.class, intent.putExtra("category_id", "9")).setup().get();
        final View progress = category.findViewById(R.id.category_ads_progress_wheel_main);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) category.findViewById(R.id.rv_category_ads)).getAdapter().getItemCount());
        // Without the category_id extra, setting up the activity throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(CategoryAdsActivity.class).setup());
    }
}
