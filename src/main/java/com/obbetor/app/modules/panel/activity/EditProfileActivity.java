/*
 * Edits the logged-in user's profile. The text fields start from the session map, and two
 * searchable spinners pick a region and a city from places stored by AppDatabaseHelper; cities are
 * the places whose parent is the chosen region's id. Picking a region rebuilds the city list.
 * Spinner positions are mapped back to ids through parallel lists. Saving sends the name, phone,
 * website, address and both ids with the token; email and mobile are shown but not read back. The
 * response either replaces the stored user, logs the user out, or shows a message.
 */
package com.obbetor.app.modules.panel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;
import com.obbetor.app.modules.panel.model.Login;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AccountApi;
import unnamed.AppDatabaseHelper;
import unnamed.AppUtils;
import unnamed.Place;
import unnamed.PrefStore;

public class EditProfileActivity extends AppCompatActivity {
  private ImageView backButton;
  private Button saveButton;
  private EditText nameField;
  private EditText emailField;
  private EditText mobileField;
  private EditText phoneField;
  private EditText websiteField;
  private EditText addressField;
  private PrefStore session;
  private SearchableSpinner regionPicker;
  private SearchableSpinner cityPicker;
  private List<Place> regionList;
  private List<Place> cityList;
  /**
   * Spinner positions; -1 means nothing chosen, and save then sends an empty id.
   */
  private int selectedRegionIndex = -1;
  private int selectedCityIndex = -1;
  private ProgressDialog progressDialog;
  private AppDatabaseHelper profileStore;
  private HashMap<String, String> userData;

  /**
   * Parallel lists: regionIds.get(k) is the id of regionNames.get(k), and k is the spinner
   * position; the city lists pair up the same way.
   */
  List<Integer> regionIds = new ArrayList<>();
  List<String> regionNames = new ArrayList<>();
  List<Integer> cityIds = new ArrayList<>();
  List<String> cityNames = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initCalligraphy();
    setContentView(R.layout.activity_edit_profile);
    initViews();
    setupFields();
  }

  public void initViews() {
    backButton = (ImageView) findViewById(R.id.iv_edit_profile_back);
    saveButton = (Button) findViewById(R.id.button_edit_profile_confirm);
    nameField = (EditText) findViewById(R.id.et_edit_profile_name);
    mobileField = (EditText) findViewById(R.id.et_edit_profile_mobile);
    emailField = (EditText) findViewById(R.id.et_edit_profile_email);
    websiteField = (EditText) findViewById(R.id.et_edit_profile_website);
    phoneField = (EditText) findViewById(R.id.et_edit_profile_phone);
    addressField = (EditText) findViewById(R.id.et_edit_profile_address);
    cityPicker = (SearchableSpinner) findViewById(R.id.ss_edit_profile_cities);
    regionPicker = (SearchableSpinner) findViewById(R.id.ss_edit_profile_region);

    profileStore = new AppDatabaseHelper(this);
    session = new PrefStore(this);
    // requireLogin needs session set just above. finish() does not stop the rest of onCreate, so
    // userData is still loaded and the fields are still filled.
    requireLogin();
    userData = AppUtils.getSession(this);
    setupBackClick();
  }

  public void loadRegions() {
    // Regions are the places whose parent is "0". Places with id 0 are skipped, so the
    // preselection is the spinner position, the count of names added so far.
    regionList = profileStore.getPlacesByParent("0");
    for (int i = 0, l = regionList.size(); i < l; i++) {
      if (regionList.get(i).getId() != 0) {
        // A blank region_id in the session clears the preselection on every kept place.
        if (!userData.get("region_id").equals("")) {
          if (regionList.get(i).getId() == Integer.valueOf(userData.get("region_id"))) {
            // The index is read before the id is appended, so it equals the new name's position.
            // Example: places 0, 5, 7 with region_id "7": 0 is skipped, 5 lands at position 0, and
            // 7 gets index 1.
            selectedRegionIndex = regionIds.size();
          }
        } else {
          selectedRegionIndex = -1;
        }
        regionNames.add(regionList.get(i).getName());
        regionIds.add(regionList.get(i).getId());
      }
    }
    regionPicker.setTitle("لطفا استان خود را انتخاب نمایید!");
    regionPicker.setPositiveButton("بی خیال");
    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, regionNames);
    regionPicker.setAdapter(arrayAdapter);
    // Passing -1 leaves no region preselected when the session's region is not in the list.
    regionPicker.setSelection(selectedRegionIndex);
    regionPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Storing the position first matters, because loadCities reads selectedRegionIndex to find
        // the region id.
        selectedRegionIndex = i;
        EditProfileActivity.this.loadCities();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
  }

  public void loadCities() {
    cityNames.clear();
    cityIds.clear();
    // Reset so a city index from the previous region is never applied to this region's list.
    selectedCityIndex = -1;

    // Needs a valid selectedRegionIndex; it is called only from onItemSelected, after a real
    // position has been stored.
    cityList = profileStore.getPlacesByParent(String.valueOf(regionIds.get(selectedRegionIndex)));
    for (int i = 0, l = cityList.size(); i < l; i++) {
      if (cityList.get(i).getId() != 0) {
        cityNames.add(cityList.get(i).getName());
        cityIds.add(cityList.get(i).getId());

        if (!userData.get("city_id").equals("")) {
          if ((cityList.get(i).getId() == Integer.valueOf(userData.get("city_id")))) {
            // Here the id is appended before the check, so the position is size minus one.
            // Example: ids 3, 9 with city_id "9" give index 1.
            selectedCityIndex = cityIds.size() - 1;
          }
        } else {
          // A blank city_id leaves no city preselected.
          selectedCityIndex = -1;
        }
      }
    }
    cityPicker.setTitle("لطفا شهر خود را انتخاب نمایید!");
    cityPicker.setPositiveButton("بی خیال");
    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cityNames);
    cityPicker.setAdapter(arrayAdapter);
    cityPicker.setSelection(selectedCityIndex);
    cityPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedCityIndex = i;
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
  }

  public void setupFields() {
    nameField.setText(userData.get("name"));
    emailField.setText(userData.get("email"));
    mobileField.setText(userData.get("mobile"));
    websiteField.setText(userData.get("website"));
    addressField.setText(userData.get("address"));
    phoneField.setText(userData.get("phone"));
    loadRegions();

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String name = nameField.getText().toString();
        String phone = phoneField.getText().toString();
        String website = websiteField.getText().toString();
        String address = addressField.getText().toString();
        // Positions are turned back into ids through the parallel lists; an unset position becomes
        // an empty string.
        String regionId = selectedRegionIndex != -1 ? regionIds.get(selectedRegionIndex).toString() : "";
        String cityId = selectedCityIndex != -1 ? cityIds.get(selectedCityIndex).toString() : "";

        //progress dialog
        progressDialog = new ProgressDialog(EditProfileActivity.this);
        progressDialog.setMessage("در حال ارسال اطلاعات...");
        progressDialog.show();

        AccountApi api = new AccountApi(EditProfileActivity.this);
        // Argument order is name, phone, website, address, region id, city id, then token.
        api.updateProfile(name, phone, website, address, regionId, cityId, String.valueOf(userData.get("token")),
          new AccountApi.ResultCallback<Login>() {
          @Override
          public void onSuccess(Login response) {
            handleUpdateResult(response);
            progressDialog.dismiss();
          }

          @Override
          public void onFailure(int error) {
            Toast.makeText(EditProfileActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
          }
        });
      }
    });
  }

  public void handleUpdateResult(Login response) {
    Long status = response.getStatus();

    if (status == 200) {
      // The stored user is cleared and then rewritten from the response, so the local profile
      // matches the server's.
      profileStore.clearUser();
      profileStore.saveUser(response);
      Intent intentPanel = new Intent(this, PanelActivity.class);
      // CLEAR_TOP removes the activities above an existing PanelActivity in the task, this screen
      // included, instead of stacking a new panel.
      intentPanel.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intentPanel);
      Toast.makeText(this, "پروفایل با موفقیت بروزرسانی گردید.", Toast.LENGTH_SHORT).show();
    } else if(status == 403 && response.getData().getAction().equals("logout")) {
      logoutUser();
    } else { //show error
      Toast.makeText(this, !response.getMessage().isEmpty() ?
        response.getMessage() : "خطایی رخ داده است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
    }
  }

  public void logoutUser() {
    // The logged-in flag is cleared and the stored user deleted, so requireLogin on any panel
    // screen will send the user back to MainActivity.
    session.setLoggedIn(false);
    profileStore.clearUser();
    //start main activity
    startActivity(new Intent(this, MainActivity.class));
    finish();

    Toast.makeText(this, "لطفا دوباره وارد حساب کاربری خود شوید", Toast.LENGTH_SHORT).show();
  }

  public void requireLogin() {
    // Without a login the user is sent to MainActivity and this screen is closed.
    if (!session.isLoggedIn()) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }

  public void setupBackClick() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        EditProfileActivity.this.finish();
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
      .build()
    );
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }
}
