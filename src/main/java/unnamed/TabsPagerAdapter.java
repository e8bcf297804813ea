package unnamed;

/**
 * Three fixed tabs. The cases in a and c must stay in step with the count from b.
 */
public class TabsPagerAdapter extends dr {

    public TabsPagerAdapter(do_ fm) {
        super(fm);
    }

    // Fragment shown on the tab at the given position
    @Override
    public dj a(int index) {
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
    public int b() {
        return 3;
    }

    // Title of the tab at the given position
    @Override
    public CharSequence c(int position){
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
