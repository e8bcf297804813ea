/*
 * Runs the main screen: its tabs, greeting, navigation drawer and toolbar actions, and the region
 * picker opened from the toolbar. The region choice is stored in PrefStore, after which the main
 * screen finishes and starts itself again. The tests follow that restart with next and then check
 * the toolbar label and the urgent list. Picker levels are read through topPicker, which returns
 * the newest level and waits for its rows.
 */
package com.obbetor.app;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.other.activity.WebViewShowActivity;
import com.obbetor.app.modules.panel.activity.AddAdsActivity;
import com.obbetor.app.modules.panel.activity.FavoriteActivity;
import com.obbetor.app.modules.panel.activity.LoginActivity;
import com.obbetor.app.modules.panel.model.Login;
import com.obbetor.app.modules.search.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppDatabaseHelper;
import unnamed.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: the main screen, and the region picked from its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends BrowseSupport {

    @Test
    public void mainScreenShowsTabsLogoGreetingAndOpensEachScreen() throws Exception {
        // The user is saved straight into the local database without logging in, and only its id
        // and name are set. That is enough for the greeting below.
        new AppDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).saveUser(new Gson().fromJson(
                "{\"data\": {\"user_data\": {\"id\": 1, \"name\": \"علی رضایی\"}}}", Login.class));
        MainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Three tabs, and the screen opens on position 2.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tablayout)).getTabCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_toolbar_logo).getVisibility());
        assertEquals("علی رضایی خوش آمدی", text(root, R.id.tv_navigation_login));
        // The login picture is hidden once a user is stored.
        assertEquals(View.GONE, main.findViewById(R.id.iv_navigation_login_image).getVisibility());

        main.findViewById(R.id.iv_toolbar_menu).performClick();
        final DrawerLayout drawer = main.findViewById(R.id.dl_activity_main_menu);
        // The drawer slides in through a scroller. computeScroll has to be called repeatedly, or
        // the drawer never reaches the open state.
        waitFor(() -> {
            drawer.computeScroll(); // what each drawn frame does while the drawer slides in
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        ListView menu = main.findViewById(R.id.lv_navigation);
        // Both arrays are indexed by i - 1, because item 0 starts no screen. For example, item 4
        // opens WebViewShowActivity with type "price". Screens that take no type are paired with
        // null.
        Class<?>[] screens = {AddAdsActivity.class, LoginActivity.class, FavoriteActivity.class, WebViewShowActivity.class,
                WebViewShowActivity.class, WebViewShowActivity.class, WebViewShowActivity.class};
        String[] pages = {null, null, null, "price", "term", "about", "contact"};
        for (int i = 1; i <= 7; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // started() takes the intent off the queue, so each pass sees only the screen its own
            // click started.
            Intent intent = started(main);
            assertEquals(screens[i - 1].getName(), intent.getComponent().getClassName());
            assertEquals(pages[i - 1], intent.getStringExtra("type"));
        }
        // Item 0 switches the pager to position 0 instead of starting a screen.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.iv_toolbar_search).performClick();
        assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.MyFloatingButton).performClick();
        assertEquals(AddAdsActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void pickedRegionIsStoredAndTheLabelAndListsFollowIt() throws Exception {
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_toolbar_location).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_toolbar_location_text).getVisibility());
        main.findViewById(R.id.tv_toolbar_location_text).performClick();
        RecyclerView provinces = topPicker(main, R.id.fragment_region_select_recycler_view);
        // Four rows at the province level.
        assertEquals(4, provinces.getAdapter().getItemCount());
        provinces.getChildAt(1).performClick(); // تهران
        RecyclerView cities = topPicker(main, R.id.fragment_region_select_recycler_view);
        // The first row of the city level is the all-cities entry for the chosen province.
        assertEquals("همه شهرهای تهران", text(cities.getChildAt(0), R.id.region_fragment_category_name));
        cities.getChildAt(2).performClick(); // شهریار
        // Both ids are stored as strings. The "" default would show that nothing was stored.
        assertEquals("1", new PrefStore(main).getString("REGION_ID", ""));
        assertEquals("102", new PrefStore(main).getString("CITY_ID", ""));
        // Picking a city finishes the main screen, and the next line follows the new one it
        // starts.
        assertTrue(main.isFinishing());

        MainActivity again = next(main, MainActivity.class);
        assertEquals("شهریار", text(again.getWindow().getDecorView(), R.id.tv_toolbar_location_text));
        // The urgent list shows only the ads in the picked city: two rows, each with that
        // location.
        RecyclerView urgent = waitForRows((RecyclerView) tab(again, 2).findViewById(R.id.fragment_1_recycler_view), 2);
        assertEquals(2, urgent.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("تهران،شهریار", text(urgent.getChildAt(i), R.id.tv_fragment_1_item_location));
        }
    }

    @Test
    public void theAllEntriesOfThePickerAreDecodedBeforeTheyAreStored() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.iv_toolbar_location).performClick();
        topPicker(main, R.id.fragment_region_select_recycler_view).getChildAt(1).performClick(); // تهران
        topPicker(main, R.id.fragment_region_select_recycler_view).getChildAt(0).performClick(); // all its cities, 10011
        // The all-cities entry has to end up stored as region 1 and city 1, not as that row's own
        // value.
        assertEquals("1", new PrefStore(main).getString("REGION_ID", ""));
        assertEquals("1", new PrefStore(main).getString("CITY_ID", ""));
        MainActivity again = next(main, MainActivity.class);
        assertEquals("تهران", text(again.getWindow().getDecorView(), R.id.tv_toolbar_location_text));

        again.findViewById(R.id.iv_toolbar_location).performClick();
        // The all-provinces entry resets both ids to "0". The label is checked on the same screen
        // without following a restart.
        topPicker(again, R.id.fragment_region_select_recycler_view).getChildAt(0).performClick(); // all provinces
        assertEquals("0", new PrefStore(main).getString("REGION_ID", ""));
        assertEquals("0", new PrefStore(main).getString("CITY_ID", ""));
        assertEquals("همه ایران", text(again.getWindow().getDecorView(), R.id.tv_toolbar_location_text));
    }
}
