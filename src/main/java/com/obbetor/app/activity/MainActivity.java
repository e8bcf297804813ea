/*
 * Runs the app's home screen: a tabbed pager, a side drawer menu whose entries open other screens,
 * toolbar buttons for search and posting ads, and a location label backed by region and city ids
 * kept in preferences. onCreate wires these in a fixed order, and bindToolbarViews creates the
 * preference store and database helper that the later setup steps read. Tapping the location
 * stacks region picker fragments. Their callbacks build a region and city choice in the activity's
 * fields, using selectionDepth to tell a region pick from a city pick. The choice is then saved
 * and the activity relaunches, so setupLocation shows the new place.
 */
package com.obbetor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import co.ronash.pushe.Pushe;

import com.obbetor.app.R;
import com.obbetor.app.modules.other.activity.WebViewShowActivity;
import com.obbetor.app.modules.panel.activity.AddAdsActivity;
import com.obbetor.app.modules.panel.activity.FavoriteActivity;
import com.obbetor.app.modules.panel.activity.LoginActivity;
import com.obbetor.app.modules.search.activity.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AppDatabaseHelper;
import unnamed.IdNamePair;
import unnamed.MenuListAdapter;
import unnamed.Place;
import unnamed.PrefStore;
import unnamed.RegionSelectFragment;
import unnamed.TabsPagerAdapter;

public class MainActivity extends AppCompatActivity {

    TabsPagerAdapter pagerAdapter;
    ArrayList<IdNamePair> menuItems;
    PrefStore settings;
    AppDatabaseHelper dataStore;

    /**
     * Set from each picked place but not read anywhere in this class.
     */
    public Place selectedRegion;
    /**
     * Holds the place loaded by setupLocation from the stored ids; it stays null when the stored
     * ids match none of its branches.
     */
    public Place currentRegion;

    /**
     * These four fields hold the pick in progress inside the region picker, separate from the
     * string ids stored in preferences.
     */
    public int regionId = 0;
    public String regionName = "";
    public String cityName = "";
    public int cityId = 0;
    /**
     * Counts parent picks since the last reset. Zero means the next leaf is a region; nonzero
     * means it is a city under the stored region.
     */
    public int selectionDepth = 0;
    /**
     * Kept so onLeafSelected can restart this screen with the same intent after saving a new
     * location.
     */
    Intent launchIntent;

    ImageView menuButton;
    ImageView searchButton;
    FloatingActionButton addAdsButton;
    ImageView logoImage, menuLogoImage, locationIcon;
    TextView locationText, loginText;
    ImageView loginImage;
    DrawerLayout drawerLayout;
    ListView menuList;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated, so push setup does not depend on any view lookup
        // below.
        Pushe.initialize(this, true);
        // The default font config must exist before setContentView inflates the layout, because
        // the wrapped context from attachBaseContext applies it during inflation.
        initCalligraphy();
        setContentView(R.layout.activity_main);
        // Must come before the other setup steps: setupMenu, setupLocation and loadLogo read
        // settings, dataStore or the views bound here. Otherwise they would dereference null
        // fields.
        bindToolbarViews();

        setupMenu();
        setupTabs();
        initSearchButton();
        setupLocation();
        loadLogo();
        setupAddAdsButton();
    }
    private void initSearchButton (){
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Besides binding views, this creates the preference and database helpers and captures the
     * launch intent, so every later step shares these instances.
     */
    private void bindToolbarViews () {
        addAdsButton = (FloatingActionButton) findViewById(R.id.MyFloatingButton);
        searchButton = (ImageView) findViewById(R.id.iv_toolbar_search);
        logoImage = (ImageView) findViewById(R.id.iv_toolbar_logo);
        locationIcon = (ImageView) findViewById(R.id.iv_toolbar_location);
        locationText = (TextView) findViewById(R.id.tv_toolbar_location_text);
        settings = new PrefStore(this);
        dataStore = new AppDatabaseHelper(this);
        launchIntent = getIntent();
    }
    private void setupAddAdsButton () {
        addAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AddAdsActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * The logo shows only when the stored status is exactly "1"; any other value, including the
     * "0" default, hides it with GONE so it takes no toolbar space.
     */
    private void loadLogo() {
        String appLogoStatus = settings.getString("URL_LOGO_PIC_STATUS", "0");
        if (appLogoStatus.equals("1")) {
            logoImage.setVisibility(View.VISIBLE);
            String appLogoUrl = settings.getString("URL_LOGO_PIC", "");
            // An empty stored URL falls back to the bundled drawable instead of asking Glide to
            // load an empty string.
            if (!appLogoUrl.equals("")) {
                Glide.with(MainActivity.this)
                        .load(appLogoUrl)
                        .into(logoImage);
            } else {
                Glide.with(MainActivity.this)
                        .load(R.drawable.logo)
                        .into(logoImage);
            }
        } else {
            logoImage.setVisibility(View.GONE);
        }
    }

    public void setupTabs () {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens on the third page (index 2), so the home screen does not start on the first tab;
        // drawer item 0 later jumps to page 0.
        viewPager.setCurrentItem(2);
        // Keeps up to two pages on each side of the current one alive, so switching among nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // All three callbacks are empty, so selecting a tab triggers nothing beyond what the pager
        // link above already does.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // custom tab views so the tabs use the Shabnam font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Shabnam.ttf");
        // This runs after setupWithViewPager has created one tab per adapter page; earlier,
        // getTabCount would not reflect the pager's pages.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The platform layout simple_list_item_1 has a TextView as its root, which is what
            // makes this cast succeed. Inflating with a null parent gives default layout params.
            TextView textView = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, null);
            textView.setTypeface(tf);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            tabLayout.getTabAt(i).setCustomView(textView);
        }
    }

    public void initCalligraphy() {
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

    /**
     * Both the greeting text and the avatar open the login screen. With a stored user, the text
     * becomes a greeting and the avatar is hidden.
     */
    public void setupLoginViews() {

        loginText = (TextView) findViewById(R.id.tv_navigation_login);
        loginImage = (ImageView) findViewById(R.id.iv_navigation_login_image);


        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        HashMap<String, String> loginDetails = dataStore.getUser();

        // An empty map from getUser means no stored user, and the layout's default login prompt
        // stays.
        if (!loginDetails.isEmpty()) {
            String name = loginDetails.get("name");
            String email = loginDetails.get("email");
            String mobile = loginDetails.get("mobile");
            Boolean isSet = false;
            // The greeting uses the first non-empty of name, mobile, then email. For example, an
            // empty name with a mobile set greets by the mobile number. If all three are null or
            // empty, isSet stays false and nothing changes.
            if (name != null && !name.equals("")) {
                isSet = true;
            } else if (mobile != null && !mobile.equals("")) {
                isSet = true;
                name = mobile;
            } else if (email != null && !email.equals("")) {
                isSet = true;
                name = email;
            }
            if (isSet) {
                loginText.setText(name + " خوش آمدی");
                loginImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The drawer's click handler selects by position, so these entries must stay in the same order
     * as the switch cases below; inserting an item shifts every later case.
     */
    public void setupMenu() {
        menuItems = new ArrayList<>();
        menuItems.add(new IdNamePair(R.drawable.menu_home, "همه ی آگهی های جدید"));
        menuItems.add(new IdNamePair(R.drawable.insert, "ثبت آگهی جدید"));
        menuItems.add(new IdNamePair(R.drawable.menu_account, "حساب کاربری"));
        menuItems.add(new IdNamePair(R.drawable.menu_favorite, "علاقه مندی های من"));
        menuItems.add(new IdNamePair(R.drawable.menu_price, "تعرفه ها"));
        menuItems.add(new IdNamePair(R.drawable.menu_terms, " قوانین و مقررات"));
        menuItems.add(new IdNamePair(R.drawable.menu_about, "درباره ما"));
        menuItems.add(new IdNamePair(R.drawable.menu_contact, "تماس با ما"));

        // Runs after settings and dataStore exist, because setupLoginViews queries the stored
        // user.
        setupLoginViews();

        menuLogoImage = (ImageView) findViewById(R.id.iv_navigation_logo);
        String menuPicUrl = settings.getString("URL_LOGO_MENU_PIC", "");
        // The drawer logo appears only when a URL is stored; otherwise its visibility stays as the
        // layout defines it.
        if (!menuPicUrl.equals("")) {
            Glide.with(MainActivity.this)
                    .load(menuPicUrl)
                    .into(menuLogoImage);
            menuLogoImage.setVisibility(View.VISIBLE);
        }

        menuButton = (ImageView) findViewById(R.id.iv_toolbar_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_activity_main_menu);
        menuList = (ListView) findViewById(R.id.lv_navigation);
        // viewPager is used in the click handler but assigned in setupTabs, which onCreate calls
        // after this method. That is safe because the handler only runs on a later tap.
        menuList.setAdapter(new MenuListAdapter(MainActivity.this, R.layout.menu_list_item, menuItems));

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        // Item 0 returns to the first pager page rather than opening a screen; the
                        // other items start activities.
                        viewPager.setCurrentItem(0);
                        break;
                    case 1:
                        Intent intent1 = new Intent(MainActivity.this, AddAdsActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        Intent intent2 = new Intent(MainActivity.this, FavoriteActivity.class);
                        startActivity(intent2);
                        break;
                    case 4:
                        // Items 4 to 7 all open the same web view screen and differ only in the
                        // "type" extra, which picks the content, and the "title" extra.
                        Intent intent3 = new Intent(MainActivity.this, WebViewShowActivity.class);
                        intent3.putExtra("type", "price");
                        intent3.putExtra("title", "تعرفه ها");
                        startActivity(intent3);
                        break;
                    case 5:
                        Intent intent4 = new Intent(MainActivity.this, WebViewShowActivity.class);
                        intent4.putExtra("type", "term");
                        intent4.putExtra("title", "قوانین و مقررات");
                        startActivity(intent4);
                        break;
                    case 6:
                        Intent intent5 = new Intent(MainActivity.this, WebViewShowActivity.class);
                        intent5.putExtra("type", "about");
                        intent5.putExtra("title", "درباره با ما");
                        startActivity(intent5);
                        break;
                    case 7:
                        Intent intent6 = new Intent(MainActivity.this, WebViewShowActivity.class);
                        intent6.putExtra("type", "contact");
                        intent6.putExtra("title", "تماس با ما");
                        startActivity(intent6);
                        break;
                }
                // Runs after every case, including positions with no case, so any tap closes the
                // drawer.
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

    }

    public void setupLocation() {
        // These string locals shadow the int fields of the same names, so the fields keep their
        // defaults here.
        String regionId = settings.getString("REGION_ID", "");
        String cityId = settings.getString("CITY_ID", "");

        // Empty ids mean nothing was ever saved and show the all-country label. When both stored
        // ids are "0", as onLeafSelected saves after a clear, none of the branches match and the
        // label keeps its layout text.
        if (cityId.equals("") && regionId.equals("")) {
            locationText.setText("همه ایران");
        } else if (cityId.equals(regionId) && !cityId.equals("0") && !regionId.equals("0")) {
            // parent id equal to sub id
            currentRegion = dataStore.getPlaceById(regionId);
            locationText.setText(currentRegion.getName());
        } else if (!cityId.equals(regionId) && !cityId.equals("0") && !regionId.equals("0")) {
            // parent id not equal to sub id
            currentRegion = dataStore.getPlaceById(cityId);
            locationText.setText(currentRegion.getName());

        } else if (cityId.equals("0") && !regionId.equals("0")) {
            // sub region equal to ZERO and parent id has value
            currentRegion = dataStore.getPlaceById(regionId);
            locationText.setText(currentRegion.getName());
        }


        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the icon and the text start the picker at the top level, with parent id
                // "0".
                showRegionPicker("0");
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegionPicker("0");
            }
        });
    }


    /**
     * Each call adds a new picker fragment on top of the container under the same back stack name,
     * so choosing a parent stacks another picker above the previous one.
     */
    public void showRegionPicker(final String parentId) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final RegionSelectFragment regionFragment = new RegionSelectFragment();
        transaction.add(R.id.activity_main_container, regionFragment);
        transaction.addToBackStack("RegionFragment");
        transaction.commit();
        // commit only schedules the transaction, so the fragment's view does not exist yet.
        // Loading places waits for onViewReady instead of running here.
        regionFragment.setListener(new RegionSelectFragment.RegionSelectListener() {
            @Override
            public void onViewReady() {
                regionFragment.loadSubRegions(parentId, "allRegion");
            }

            @Override
            public void onLeafSelected(Place region) {
                // A nonzero depth means onParentSelected already stored the parent as the region, so
                // this pick is the city. At depth 0 the pick is the region itself and the city is
                // reset. Both paths end at depth 0.
                if (selectionDepth != 0) {
                    cityId = region.getId();
                    cityName = region.getName();
                    selectedRegion = region;
                    selectionDepth = 0;
                } else if (selectionDepth == 0) {
                    regionId = region.getId();
                    regionName = region.getName();
                    cityId = 0;
                    cityName = "";
                    selectedRegion = region;
                    selectionDepth = 0;
                }

                // 1110000111 clears the selection; other ids drop their "1001" part
                if (regionId == 1110000111) {
                    regionId = 0;
                    cityId = 0;
                } else {
                    String regionIdTemp = AppDatabaseHelper.stripAllMarker(regionId);
                    regionId = Integer.valueOf(regionIdTemp);
                    String cityIdTemp = AppDatabaseHelper.stripAllMarker(cityId);
                    cityId = Integer.valueOf(cityIdTemp);
                }
                // Example: picking region 5 directly leaves cityId 0 and shows the region name.
                // Choosing parent 5 and then leaf 12 shows the city name. A leaf whose stripped id
                // equals the region id shows the region name.
                if (regionId == 0 && cityId == 0) {
                    locationText.setText("همه ایران");
                } else if (regionId == cityId && regionId != 0 && cityId != 0) {
                    locationText.setText(regionName);
                } else if (regionId != 0 && cityId == 0) {
                    locationText.setText(regionName);
                } else {
                    locationText.setText(cityName);
                }

                // The ids are saved before the restart because the new instance reads only
                // preferences in setupLocation. The activity fields do not carry over.
                settings.putString("REGION_ID", String.valueOf(regionId));
                settings.putString("CITY_ID", String.valueOf(cityId));
                finish();
                startActivity(launchIntent);
                // Pops the back stack past the entry named RegionFragment, taking the picker
                // fragments added under that name off the container.
                popToRegionFragment();
            }

            @Override
            public void onParentSelected(Place region) {
                // Only a first-level parent becomes the region; deeper parent picks just raise the
                // depth and open the next level.
                if (selectionDepth == 0) {
                    regionId = region.getId();
                    regionName = region.getName();
                    selectedRegion = region;
                }
                selectionDepth++;
                showRegionPicker(String.valueOf(region.getId()));
            }

            @Override
            public void onBackClicked() {
                popBackStack();
                // The depth is reset to 0 rather than lowered by one, so the next leaf picked is
                // treated as a top-level region, even if deeper pickers are still stacked.
                selectionDepth = 0;
            }
        });
    }

    public void popToRegionFragment() {
        // The inclusive flag also pops the named entry itself, not just the entries above it.
        getSupportFragmentManager().popBackStack("RegionFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void popBackStack() {
        // Pops only the top entry, meaning one picker level.
        getSupportFragmentManager().popBackStack();
    }

}
