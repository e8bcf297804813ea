/*
 * Drives the search form, opened from the main screen's toolbar, through its category and region
 * pickers and its text fields to the results screen. Each test checks the filter extras the form
 * passes and the rows the results list loads. topPicker gives the picker list now on top, so each
 * child click goes one level deeper, and child 0 is the all entry. Results load page by page as
 * the list scrolls, and a pattern that matches nothing shows the not-found text.
 */
package com.obbetor.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.search.activity.SearchActivity;
import com.obbetor.app.modules.search.activity.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: the search form and its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BrowseSupport {

    @Test
    public void searchByCategoryRegionPriceTextAndImagesFindsTheAd() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.tv_activity_search_category).performClick();
        // Child indexes follow the server's category order, and the trailing comments name the
        // entry each index is expected to hit.
        topPicker(search, R.id.fragment_category_select_recycler_view).getChildAt(1).performClick(); // وسایل نقلیه
        topPicker(search, R.id.fragment_category_select_recycler_view).getChildAt(1).performClick(); // خودرو
        // The label shows the deepest category chosen, and the region row must be visible
        // afterwards.
        assertEquals(" دسته ی: خودرو", text(search.getWindow().getDecorView(), R.id.tv_activity_search_category));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_activity_search_region).getVisibility());
        search.findViewById(R.id.tv_activity_search_region).performClick();
        topPicker(search, R.id.fragment_region_select_recycler_view).getChildAt(1).performClick(); // تهران
        topPicker(search, R.id.fragment_region_select_recycler_view).getChildAt(1).performClick(); // the city تهران
        // Picking a province and then its city writes both into the label, province first.
        assertEquals("  استان و شهر: تهران , تهران", text(search.getWindow().getDecorView(), R.id.tv_activity_search_region));
        ((EditText) search.findViewById(R.id.et_activity_search_min_price)).setText("100000000");
        ((EditText) search.findViewById(R.id.et_activity_search_max_price)).setText("500000000");
        ((EditText) search.findViewById(R.id.et_activity_search_pattern)).setText("پژو");
        // The image switch adds image_status ok. The price bounds and the pattern are typed before
        // the search.
        search.findViewById(R.id.switch_activity_search_img).performClick();
        search.findViewById(R.id.btn_activity_search_search).performClick();

        SearchResultActivity results = next(search, SearchResultActivity.class);
        Intent filters = results.getIntent();
        // Four extras are checked here, all as strings: category 2, region 1, city 101 and the
        // image flag.
        String[][] sent = {{"cat_id", "2"}, {"region_id", "1"}, {"city_id", "101"}, {"image_status", "ok"}};
        for (String[] extra : sent) {
            assertEquals(extra[1], filters.getStringExtra(extra[0]));
        }
        // Exactly one ad matches all the filters together.
        RecyclerView list = waitForRows((RecyclerView) results.findViewById(R.id.rv_search_result), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("پژو ۲۰۶ مدل ۹۸", text(list.getChildAt(0), R.id.tv_fragment_1_item_title));
    }

    @Test
    public void theAllEntriesSearchEverywhereResultsComePageByPageAndNoneSaysSo() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.tv_activity_search_category).performClick();
        // Child 0 in each picker is the all entry. Category and region are both sent as "0".
        topPicker(search, R.id.fragment_category_select_recycler_view).getChildAt(0).performClick(); // all categories
        search.findViewById(R.id.tv_activity_search_region).performClick();
        topPicker(search, R.id.fragment_region_select_recycler_view).getChildAt(0).performClick(); // all provinces
        search.findViewById(R.id.btn_activity_search_search).performClick();
        SearchResultActivity results = next(search, SearchResultActivity.class);
        assertEquals("0", results.getIntent().getStringExtra("cat_id"));
        assertEquals("0", results.getIntent().getStringExtra("region_id"));
        // The first page holds ten rows. Scrolling to the last one, position 9, loads the next
        // page and brings the count to eleven.
        final RecyclerView list = waitForRows((RecyclerView) results.findViewById(R.id.rv_search_result), 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        ((EditText) search.findViewById(R.id.et_activity_search_pattern)).setText("هیچ");
        // The same form is reused with a pattern that matches nothing. It opens a new results
        // screen whose not-found view appears once the empty answer arrives.
        search.findViewById(R.id.btn_activity_search_search).performClick();
        SearchResultActivity none = next(search, SearchResultActivity.class);
        final View notFound = none.findViewById(R.id.tv_search_result_not_found);
        waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals("آگهی یافت نشد", text(notFound, R.id.tv_search_result_not_found));
    }

    @Test
    public void aCategoryWhoseIdHoldsTheAllMarkerIsSentAsItIs() throws Exception {
        // Adds subcategory 21001 under parent 1. Its id must reach the results unchanged rather
        // than be taken for the all entry.
        serveData(data -> data.getAsJsonArray("categories").add(new JsonParser().parse(
                "{\"id\": 21001, \"name\": \"دوچرخه\", \"slug\": \"bicycles\", \"description\": \"\", \"img\": \"\", \"parent\": 1}")));
        SearchActivity search = openSearch();
        search.findViewById(R.id.tv_activity_search_category).performClick();
        topPicker(search, R.id.fragment_category_select_recycler_view).getChildAt(1).performClick(); // وسایل نقلیه
        // Child 3 under the first category is the added entry, which comes after the existing
        // subcategories.
        topPicker(search, R.id.fragment_category_select_recycler_view).getChildAt(3).performClick(); // دوچرخه
        search.findViewById(R.id.btn_activity_search_search).performClick();
        assertEquals("21001", next(search, SearchResultActivity.class).getIntent().getStringExtra("cat_id"));
    }

    @Test
    public void resultsWithoutTheFiltersSendBackToTheForm() throws Exception {
        // Built without filter extras, the results screen toasts, starts the search form and
        // finishes.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        assertEquals("لطفا یکی از فیلدها را پر نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(SearchActivity.class.getName(), started(results).getComponent().getClassName());
        assertTrue(results.isFinishing());
    }

    /** The search form, from the main screen's toolbar. */
    private static SearchActivity openSearch() throws Exception {
        // Clicking the toolbar's search icon must start SearchActivity, which next returns.
        MainActivity main = startApp();
        main.findViewById(R.id.iv_toolbar_search).performClick();
        return next(main, SearchActivity.class);
    }
}
