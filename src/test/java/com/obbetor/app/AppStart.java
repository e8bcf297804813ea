/*
 * Starts the app through startApp, then prints the current tab index, every tab title, the toolbar
 * location, and the title, price and location of each laid-out row on the opening tab. The opening
 * tab's fragment is reached through the pager adapter's instantiateItem at the current index.
 * waitForRows is asked for one row before anything is printed. The test asserts nothing, so it
 * passes whenever the screen starts and its list fills.
 */
package com.obbetor.app;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;

import com.obbetor.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against the stand-in API server: the launcher
 * activity runs its start-up loads into the main screen, and what that screen shows is printed.
 * Run it with the README's start command; the test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        ViewPager pager = main.findViewById(R.id.viewpager);
        System.out.println("Main screen, on tab " + pager.getCurrentItem() + " of:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        System.out.println("Location: " + text(main.getWindow().getDecorView(), R.id.tv_toolbar_location_text));
        Fragment opening = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // Only rows laid out in the window are printed, since the loop walks child views rather
        // than the adapter's items.
        RecyclerView list = waitForRows((RecyclerView) opening.getView().findViewById(R.id.fragment_1_recycler_view), 1);
        System.out.println("Ads on the opening tab:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + text(list.getChildAt(i), R.id.tv_fragment_1_item_title)
                    + " | " + text(list.getChildAt(i), R.id.tv_fragment_1_item_price)
                    + " | " + text(list.getChildAt(i), R.id.tv_fragment_1_item_location));
        }
    }
}
