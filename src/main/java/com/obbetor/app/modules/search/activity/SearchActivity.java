/*
 * Collects search filters and launches SearchResultActivity with them as string extras: a text
 * pattern, minimum and maximum price, a category, a region with an optional city, and an
 * images-only switch. Category and region are chosen through drill-down pickers. Each level is a
 * new fragment added over the container and pushed under a named back stack entry. The picker
 * callbacks write the choice into this activity's public fields. The search click then normalizes
 * those ids and reads the text inputs at that moment, so the pickers must have filled the fields
 * before search is pressed.
 */
package com.obbetor.app.modules.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetor.app.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AppDatabaseHelper;
import unnamed.Category;
import unnamed.CategorySelectFragment;
import unnamed.Place;
import unnamed.RegionSelectFragment;

public class SearchActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView categoryText;
    private TextView regionText;
    private EditText minPriceInput;
    private EditText maxPriceInput;
    private EditText patternInput;
    private Button searchButton;
    private SwitchCompat imageSwitch;

    /**
     * Picker results shared between the fragment callbacks and the search click; 0 ids and empty
     * names are the state before anything is picked.
     */
    public int categoryId = 0;
    public int regionId = 0;
    public String regionName = "";
    public String cityName = "";
    public int cityId = 0;
    public Place selectedRegion;
    public Category selectedCategory;
    /**
     * Counts how many parent levels the current region drill-down has gone through; 0 means the
     * next leaf is taken as a region, anything higher means it is a city.
     */
    public int regionPickLevel = 0;
    /**
     * Sent as the image_status extra: "ok" while the switch is on, "no" otherwise.
     */
    public String imageStatus = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font config is set before setContentView inflates the layout, because the
        // Calligraphy-wrapped context from attachBaseContext applies it during inflation.
        initCalligraphy();
        setContentView(R.layout.activity_search);
        // Views must be looked up before listeners are attached, or the setUp methods would
        // dereference null fields.
        initViews();
        setUpListeners();
    }

    private void setUpListeners() {
        setUpCategoryListener();
        setUpRegionListener();
        setUpSearchListener();
        setUpImageSwitchListener();
    }

    private void setUpImageSwitchListener() {
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    imageStatus = "ok";
                } else {
                    imageStatus = "no";
                }
            }
        });

    }

    private void setUpSearchListener() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text fields are read as they are at click time; empty price or pattern inputs
                // are sent as empty strings rather than left out.
                String pattern = patternInput.getText().toString();
                String priceMin = minPriceInput.getText().toString();
                String priceMax = maxPriceInput.getText().toString();

                // 1110000111 resets the id to 0; otherwise the "1001" marker is stripped from the id
                if (categoryId == 1110000111) {
                    categoryId = 0;
                } else {
                    String trueId = AppDatabaseHelper.stripAllMarker(categoryId);
                    categoryId = Integer.valueOf(trueId);
                }

                // Region and city are handled together: the reset value on the region also zeroes
                // cityId, and otherwise both ids go through stripAllMarker and are parsed back to
                // int.
                if (regionId == 1110000111) {
                    regionId = 0;
                    cityId = 0;
                } else {
                    String trueId = AppDatabaseHelper.stripAllMarker(regionId);
                    regionId = Integer.valueOf(trueId);
                    String cityTrueId = AppDatabaseHelper.stripAllMarker(cityId);
                    cityId = Integer.valueOf(cityTrueId);
                }

                // Every id goes out as a String extra, and SearchResultActivity requires all seven
                // keys, so adding or renaming one here must be matched there.
                Intent searchIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
                searchIntent.putExtra("cat_id", String.valueOf(categoryId));
                searchIntent.putExtra("pattern", pattern);
                searchIntent.putExtra("priceMin", priceMin);
                searchIntent.putExtra("priceMax", priceMax);
                searchIntent.putExtra("region_id", String.valueOf(regionId));
                searchIntent.putExtra("city_id", String.valueOf(cityId));
                searchIntent.putExtra("image_status", imageStatus);
                startActivity(searchIntent);
            }
        });
    }

    public void setUpCategoryListener() {
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" is the parent id of the top level, so each tap starts the picker at the
                // root.
                showCategoryPicker("0");
            }
        });
    }

    public void setUpRegionListener() {
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegionPicker("0");
            }
        });
    }

    public void closeCategoryPicker() {
        // Closes the whole picker: pops the back stack to the entry tagged "CategoryFragment"
        // inclusively.
        getSupportFragmentManager().popBackStack("CategoryFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideCategoryFragment() {
        // Pops only the topmost level, going back to its parent list and leaving the lower levels
        // on the stack.
        getSupportFragmentManager().popBackStack();
    }

    public void showCategoryPicker(final String parentId) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final CategorySelectFragment categoryFragment = new CategorySelectFragment();
        // add rather than replace keeps each earlier level underneath, and every level shares the
        // same back stack name.
        transaction.add(R.id.frameLayout_activity_search_container, categoryFragment);
        transaction.addToBackStack("CategoryFragment");
        transaction.commit();
        // commit only schedules the transaction, so the listener is set before the fragment is
        // shown, and the list is loaded from onViewReady instead of here.
        categoryFragment.setListener(new CategorySelectFragment.CategorySelectListener() {
            @Override
            public void onViewReady() {
                categoryFragment.loadSubCategories(parentId, "allCat");
            }

            @Override
            public void onLeafSelected(Category leaf) {
                // The raw id is stored here and only normalized when search is pressed.
                categoryId = leaf.getId();
                selectedCategory = leaf;
                categoryText.setText(" دسته ی: " + leaf.getName());
                categoryText.setTextColor(getResources().getColor(R.color.black));
                closeCategoryPicker();
            }

            @Override
            public void onParentSelected(Category parent) {
                // Drilling down opens another picker level keyed by the parent's id, e.g. parent
                // 12 calls showCategoryPicker("12") on top of the current level.
                showCategoryPicker(String.valueOf(parent.getId()));
            }

            @Override
            public void onBackClicked() {
                hideCategoryFragment();
            }
        });
    }

    public void closeRegionPicker() {
        // Like closeCategoryPicker, this closes the region picker by popping to the
        // "RegionFragment" entry.
        getSupportFragmentManager().popBackStack("RegionFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideRegionFragment() {
        getSupportFragmentManager().popBackStack();
    }

    public void showRegionPicker(final String parentId) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final RegionSelectFragment regionFragment = new RegionSelectFragment();
        transaction.add(R.id.frameLayout_activity_search_container, regionFragment);
        transaction.addToBackStack("RegionFragment");
        transaction.commit();
        regionFragment.setListener(new RegionSelectFragment.RegionSelectListener() {
            @Override
            public void onViewReady() {
                regionFragment.loadSubRegions(parentId, "allRegion");
            }

            @Override
            public void onLeafSelected(Place leaf) {
                // a nonzero level means the leaf is a city inside the chosen region
                if (regionPickLevel != 0) {
                    // City pick: regionId and regionName stay as recorded by onParentSelected, and
                    // the level resets for the next pick.
                    cityId = leaf.getId();
                    cityName = leaf.getName();
                    selectedRegion = leaf;
                    regionPickLevel = 0;
                } else {
                    // Region picked as a leaf at the top level: any earlier city is cleared so the
                    // label and the search do not keep a city from another region.
                    if (regionPickLevel == 0) {
                        regionId = leaf.getId();
                        regionName = leaf.getName();
                        cityId = 0;
                        cityName = "";
                        selectedRegion = leaf;
                        regionPickLevel = 0;
                    }
                }
                // The label always shows both names, e.g. a region picked with no city shows the
                // region name followed by " , " and nothing.
                regionText.setText("  استان و شهر: " + regionName + " , " + cityName);
                regionText.setTextColor(getResources().getColor(R.color.black));
                closeRegionPicker();
            }

            @Override
            public void onParentSelected(Place parent) {
                // Only the first parent drilled into is recorded as the region; deeper parents
                // just raise the level. E.g. tapping parent 5 at level 0 sets regionId = 5 and
                // level 1, and the leaf chosen next becomes the city.
                if (regionPickLevel == 0) {
                    regionId = parent.getId();
                    regionName = parent.getName();
                    selectedRegion = parent;
                }
                regionPickLevel++;
                showRegionPicker(String.valueOf(parent.getId()));
            }

            @Override
            public void onBackClicked() {
                hideRegionFragment();
                // The count drops to 0 after a single pop, so the next leaf picked is recorded as
                // a region.
                regionPickLevel = 0;
            }
        });
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_search_back);
        categoryText = (TextView) findViewById(R.id.tv_activity_search_category);
        regionText = (TextView) findViewById(R.id.tv_activity_search_region);
        minPriceInput = (EditText) findViewById(R.id.et_activity_search_min_price);
        maxPriceInput = (EditText) findViewById(R.id.et_activity_search_max_price);
        patternInput = (EditText) findViewById(R.id.et_activity_search_pattern);
        searchButton = (Button) findViewById(R.id.btn_activity_search_search);
        imageSwitch = (SwitchCompat) findViewById(R.id.switch_activity_search_img);
        // The back button is wired here with the lookups; it simply finishes the activity.
        setUpBackButton();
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
        // Wrapping the base context is what lets the font set in initCalligraphy reach inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
