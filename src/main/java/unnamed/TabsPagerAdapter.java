package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Three fixed tabs. The cases in getItem and getPageTitle must stay in step with the count
 * from getCount.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Fragment shown on the tab at the given position
    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case 0:
                return FreeAdsFragment.newInstance();
            case 1:
                return AllCategoriesFragment.newInstance();
            case 2:
                return PremiumAdsFragment.newInstance();
        }
        // Any index outside 0 to 2 gets null.
        return null;
    }

    // Number of tabs
    @Override
    public int getCount() {
        return 3;
    }

    // Title of the tab at the given position
    @Override
    public CharSequence getPageTitle(int position){
        switch (position) {
            case 0:
                return "آگهی های جدید";
            case 1:
                return "دسته بندی";
            case 2:
                return "آگهی های فوری";
        }
        // Positions outside 0 to 2 get an empty title.
        return "";
    }
}
