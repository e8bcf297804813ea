/*
 * Runs the screen where a user creates a new ad or, when started with both editMode and adsId
 * extras, edits an ad loaded from the server. Form state lives in fields (price type, category,
 * region and city ids, and the imageItems list), and the pickers, the image flow and the confirm
 * button all read and write it. Picked images are scaled, recompressed and shown at once as
 * placeholders, then replaced by server items when the upload answers. Confirm validates the form,
 * builds pendingAd and submits it through AdsService when a session token exists and the login
 * flag is set. Otherwise it opens login and resubmits when login reports back.
 */
package com.obbetor.app.modules.panel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.model.Login;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.StyledDialog;
import unnamed.ImagesAddAdsAdapter;
import unnamed.AdsService;
import unnamed.AppUtils;
import unnamed.PrefStore;
import unnamed.AppDatabaseHelper;
import unnamed.Category;
import unnamed.ImageItem;
import unnamed.Place;
import unnamed.CategorySelectFragment;
import unnamed.RegionSelectFragment;

public class AddAdsActivity extends AppCompatActivity {

    /**
     * Built by the confirm click and kept so submitAd can resend the same ad after login answers
     * through onActivityResult.
     */
    public Ads pendingAd;
    /**
     * Holds the logged-in flag, which is checked before submitting and cleared when the server
     * answers with status 403.
     */
    PrefStore authManager;
    public AdsService adsService;

    private ImageView backButton;
    private Button selectImageButton;
    private Button confirmButton;
    private TextView titleView;
    private TextView categoryErrorView;
    private EditText titleInput;
    private EditText contentInput;
    private EditText priceInput;

    private TextInputLayout priceLayout;
    private SearchableSpinner priceSpinner;
    private TextView cityView;

    private ImagesAddAdsAdapter imageAdapter;

    /**
     * Local user store; clearUser is called together with the flag reset on a 403 answer.
     */
    private AppDatabaseHelper sessionHelper;
    private HashMap<String, String> userData;
    private ProgressDialog progressDialog;

    Bitmap bitmap;
    /**
     * Target of the camera capture: set in startCamera, saved in onSaveInstanceState and read when
     * the camera result arrives.
     */
    Uri photoUri;
    /**
     * Key of the upload being started; it tags the placeholder item's title and is reset to empty
     * once the request is sent.
     */
    public String imageKey = "";
    /**
     * Last Place picked in the region pickers, either a region or a city.
     */
    public Place selectedLocation;

    /**
     * Images shown in the grid and sent with the ad. Items with subtitle "ok" came from the
     * server, and items with subtitle "no" are placeholders waiting for their upload.
     */
    List<ImageItem> imageItems;
    private RecyclerView imageRecycler;

    private EditText mobileInput;
    private EditText addressInput;
    private TextView categoryView;

    public Category selectedCategory;
    /**
     * Zero means no category chosen, and validateInput rejects the ad while it stays 0. cityId
     * stays 0 when only a region was picked.
     */
    public int categoryId = 0;
    public int regionId = 0;
    public String regionName = "";
    public String cityName = "";
    public int cityId = 0;
    /**
     * How many parent levels deep the region picker is. At 0 the next leaf is stored as a region;
     * at any higher value it is stored as a city under regionId.
     */
    public int locationStep = 0;
    /**
     * Request code for the gallery pick; the camera uses 1888 and login uses 1001.
     */
    final int galleryRequest = 1;
    /**
     * 0 means nothing chosen, 1 a typed price, and 2 and 3 the two fixed labels. The value doubles
     * as the spinner row passed to setSelection.
     */
    private int priceType = 0;
    /**
     * Scratch list for filterImageItems, filled from imageItems and emptied again on each call.
     */
    List<ImageItem> previousImages = new ArrayList<>();

    /**
     * Set from the intent; only the value "ok" selects the edit path in submitAd and
     * setupCategoryClick.
     */
    String editMode = "no";
    /**
     * Id sent in edit mode. In add mode the "0" default becomes id 0 on the new Ads.
     */
    String adsId = "0";
    int jpegQuality = 90;
    /**
     * Pixel bound for the longer side of a picked image, used by scaleBitmap.
     */
    int maxImageWidth = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera photo may be answered to a recreated screen, so its address is kept.
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
        // The default font is configured before the layout is inflated, so the wrapped context
        // applies it to the new views.
        initFont();
        setContentView(R.layout.activity_add_ads);
        // initViews creates imageItems, adsService and the helpers that handleIntent and its
        // callback use, so it must run first.
        initViews();
        handleIntent();
    }

    /**
     * Edit mode needs both extras. The ad is then fetched and the fields are filled before
     * setupForm runs, and an empty or failed fetch sends the user to the ads list and closes this
     * screen.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("editMode") && intent.hasExtra("adsId")) {
            editMode = intent.getStringExtra("editMode");
            titleView.setText("ویرایش آگهی");
            adsId = intent.getStringExtra("adsId");

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("در حال دریافت اطلاعات...");
            progressDialog.show();

            // Only the first ad of the returned list is used.
            adsService.loadUserAds(adsId,new AdsService.ResultCallback<List<Ads>>() {
                @Override
                public void onSuccess(List<Ads> ads) {
                    if (!ads.isEmpty()) {
                        confirmButton.setText("ثبت تغییرات");
                        titleView.setText("ویرایش آگهی \"" + ads.get(0).getTitle() + "\"");
                        titleInput.setText(ads.get(0).getTitle());
                        contentInput.setText(ads.get(0).getDescription());
                        addressInput.setText(ads.get(0).getAddress());
                        mobileInput.setText(ads.get(0).getTelephone());
                        categoryId = ads.get(0).getCategoryId().intValue();
                        regionId = ads.get(0).getRegionId().intValue();
                        regionName = ads.get(0).getRegion();
                        cityId = ads.get(0).getCityId().intValue();
                        cityName = ads.get(0).getCity();
                        categoryView.setText(ads.get(0).getCategoryName());
                        cityView.setText(regionName + " , " + cityName);

                        // Server images become grid items without a bitmap. The URL goes in
                        // description, the image id goes in both url and code, and subtitle "ok"
                        // marks them as already uploaded.
                        if (!ads.get(0).getImg().isEmpty()) {
                            ImageItem imageItem;
                            for (int i = 0; i < ads.get(0).getImg().size(); i++) {
                                imageItem = new ImageItem();
                                imageItem.setTitle("");
                                imageItem.setDescription(ads.get(0).getImg().get(i).getUrl());
                                imageItem.setSubtitle("ok");
                                imageItem.setUrl(ads.get(0).getImg().get(i).getId());
                                imageItem.setCode(ads.get(0).getImg().get(i).getId());
                                imageItem.setImage(null);
                                imageItems.add(imageItem);
                            }
                        }

                        // The two fixed labels map back to types 2 and 3. Any other text counts as
                        // a typed price and is put in the price field as type 1.
                        switch (ads.get(0).getPrice()) {
                            case "مجانی": {
                                priceLayout.setVisibility(View.GONE);
                                priceType = 2;
                                break;
                            }
                            case "توافقی(تماس بگیرید)": {
                                priceLayout.setVisibility(View.GONE);
                                priceType = 3;
                                break;
                            }
                            default: {
                                priceLayout.setVisibility(View.VISIBLE);
                                priceType = 1;
                                priceInput.setText(ads.get(0).getPrice());
                            }
                        }
                        // Runs after priceType is set, so setupPriceSpinner selects the matching
                        // spinner row.
                        setupForm();
                    } else {
                        Intent intent = new Intent(AddAdsActivity.this, AdsListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    // The dialog is dismissed on both branches, after finish in the empty-list
                    // case.
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int code) {
                    Intent intent = new Intent(AddAdsActivity.this, AdsListActivity.class);
                    startActivity(intent);
                    progressDialog.dismiss();
                    finish();
                }
            });
        } else {
            setupForm();
        }
    }

    /**
     * Wires every form control. In edit mode this happens only after the loaded values are in
     * place.
     */
    private void setupForm() {
        setupPriceSpinner();
        setupCategoryClick();
        setupCityClick();
        setupImageSection();
        bindConfirmButton();
    }

    /**
     * On a valid form, copies the fields into a fresh pendingAd. It submits only when the session
     * holds a non-empty token and the logged-in flag is set; if either check fails, login opens
     * instead.
     */
    private void bindConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    pendingAd = new Ads();
                    pendingAd.setId(Long.valueOf(adsId));
                    pendingAd.setTitle(titleInput.getText().toString());
                    pendingAd.setDescription(contentInput.getText().toString());
                    pendingAd.setAddress(addressInput.getText().toString());
                    pendingAd.setTelephone(mobileInput.getText().toString());
                    // priceType 0 cannot reach this point because validateInput rejects it, so one
                    // of the three branches sets the price.
                    if (priceType == 1) {
                        pendingAd.setPrice(priceInput.getText().toString());
                    } else if (priceType == 2) {
                        pendingAd.setPrice("مجانی");
                    } else if (priceType == 3) {
                        pendingAd.setPrice("توافقی(تماس بگیرید)");
                    }
                    pendingAd.setCategoryId(Long.valueOf(categoryId));
                    pendingAd.setCityId(Long.valueOf(cityId));
                    pendingAd.setRegionId(Long.valueOf(regionId));
                    pendingAd.setTelephone(mobileInput.getText().toString());

                    userData = AppUtils.getSession(AddAdsActivity.this);
                    if (userData.get("token") != null && !userData.get("token").isEmpty()) {
                        if (authManager.isLoggedIn())
                            submitAd();
                        else
                            openLogin();
                    } else {
                        openLogin();
                    }
                }
            }
        });
    }

    /**
     * Both paths send pendingAd with the current imageItems: edit mode calls editAds with adsId,
     * and add mode calls addAds. A 403 status in the answer clears the flag and the stored user,
     * opens login and shows the server message. Any other status shows the success dialog, which
     * leads to the panel.
     */
    public void submitAd() {
        if (editMode.equals("ok")) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("در حال ارسال اطلاعات...");
            progressDialog.show();
            adsService.editAds(pendingAd,imageItems,adsId,new AdsService.ResultCallback<Login>() {
                @Override
                public void onSuccess(Login status) {
                    if (status.getStatus() == 403) {
                        authManager.setLoggedIn(false);
                        sessionHelper.clearUser();
                        openLogin();
                        showErrorDialog("هشدار!", status.getMessage(), "باشه");
                    } else {
                        showSuccessDialog("ویرایش آگهی", status.getMessage(), "باشه");
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int code) {
                    // A failed request leaves pendingAd and the form as they are, so pressing
                    // confirm again resends them.
                    showErrorDialog("خطای 500!", "خطای سرور رخ داده دوباره امتحان نمایید.", "باشه");
                    progressDialog.dismiss();
                }
            });
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("در حال ارسال اطلاعات...");
            progressDialog.show();
            adsService.addAds(pendingAd,imageItems,new AdsService.ResultCallback<Login>() {
                @Override
                public void onSuccess(Login status) {
                    if (status.getStatus() == 403) {
                        authManager.setLoggedIn(false);
                        sessionHelper.clearUser();
                        openLogin();
                        showErrorDialog("هشدار!", status.getMessage(), "باشه");
                    } else {
                        showSuccessDialog("ثبت آگهی", status.getMessage(), "باشه");
                    }

                    progressDialog.dismiss();
                }

                @Override
                public void onError(int code) {
                    showErrorDialog("خطای 500!", "خطای سرور رخ داده دوباره امتحان نمایید.", "باشه");
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Login starts for a result with onlyCallBackResult set, and its answer comes back to
     * onActivityResult under code 1001.
     */
    public void openLogin() {
        Intent intent = new Intent(AddAdsActivity.this, LoginActivity.class);
        intent.putExtra("onlyCallBackResult", "ok");
        startActivityForResult(intent, 1001);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own dialog. Lengths count
     * characters as typed, so a 4-character title fails and a 5-character one passes. Region,
     * city, address, phone and images are not checked here.
     */
    public boolean validateInput() {
        if (titleInput.getText().toString().isEmpty()) {
            showErrorDialog("خطا!", "لطفا عنوان آگهی را وارد کنید", "باشه");
            return false;
        } else if (titleInput.getText().length() < 5) {
            showErrorDialog("خطا!", "تعداد کاراکتر عنوان آگهی کمتر از 5 حرف است", "باشه");
            return false;
        } else if (contentInput.getText().toString().isEmpty()) {
            showErrorDialog("خطا!", "لطفا توضیحات آگهی را وارد کنید", "باشه");
            return false;
        } else if (contentInput.getText().length() < 10) {
            showErrorDialog("خطا!", "تعداد کاراکتر توضیحات آگهی کمتر از 10 حرف است", "باشه");
            return false;
        } else if (categoryId == 0) {
            showErrorDialog("خطا!", "لطفا یک دسته بندی انتخاب کنید", "باشه");
            return false;
        } else if (priceType == 0) {
            showErrorDialog("خطا!", "لطفا قیمت را انتخاب کنید", "باشه");
            return false;
        } else if (priceType == 1 && priceInput.getText().toString().isEmpty()) {
            showErrorDialog("خطا!", "لطفا قیمت را وارد کنید", "باشه");
            return false;
        }
        return true;
    }

    /**
     * Sets up a four-column grid bound to imageItems. Removing an image deletes it from imageItems
     * by adapter position and rebuilds the adapter from the list, so grid positions must follow
     * list order.
     */
    public void setupImageSection() {
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImagesAddAdsAdapter(this, new ImagesAddAdsAdapter.ImagesAddAdsViewHolder.ImageActionListener() {
            @Override
            public void onImageRemoved(int position) {
                imageItems.remove(position);
                imageAdapter.clear();
                imageAdapter.addImages(imageItems);
                imageRecycler.setAdapter(imageAdapter);
            }
        });
        imageAdapter.addImages(imageItems);
        imageRecycler.setAdapter(imageAdapter);
        // Made visible here when edit mode has loaded images; uploads make it visible later.
        if (!imageItems.isEmpty()) {
            imageRecycler.setVisibility(View.VISIBLE);
        }

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"دوربین", "انتخاب از گالری", "بستن"};
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddAdsActivity.this);
                builder.setTitle("انتخاب عکس");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Choices are matched by their label text, so the labels in items and in
                        // these checks must stay identical.
                        if (items[item].equals("دوربین")) {
                            checkCameraPermission();
                        } else if (items[item].equals("انتخاب از گالری")) {
                            pickFromGallery();
                        } else if (items[item].equals("بستن")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

    }

    /**
     * When camera access is missing, it asks for camera and storage together under request code 0.
     * Storage is needed because the photo is written to the public Pictures folder. When camera
     * access is already granted, the camera starts at once.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 0) {
            // Both grants are required, read in the order of the array passed in
            // checkCameraPermission: camera first, storage second.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            }
        }
    }

    /**
     * The photo is written to a file created here rather than returned in the intent, so photoUri
     * must hold that address until the result arrives.
     */
    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = createOutputUri();
        if (photoUri == null) {
            Toast.makeText(this, "خطایی رخ داده است دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1888);
    }

    /**
     * From API 23 on, a FileProvider content URI is used. Its authority string must match the
     * provider declared in the manifest. Older versions get a plain file URI. Without a file there
     * is no URI, and null is returned.
     */
    public Uri createOutputUri() {
        File image = createImageFile();
        if (image == null)
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return FileProvider.getUriForFile(this, "com.obbetor.app.provider", image);
        else
            return Uri.fromFile(image);
    }

    /**
     * Returns null when the Pictures subdirectory can neither be found nor created. The name is
     * stamped to the second, so two captures in the same second get the same file name.
     */
    private static File createImageFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "directory");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("Monitoring", "Oops! Failed create Monitoring directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(dir.getPath() + File.separator + "IMG_APP_ADS_" + timeStamp + ".jpg");
    }

    /**
     * Any app that serves image content can answer. The result comes back under galleryRequest
     * with the picked URI in the intent data.
     */
    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, galleryRequest);
    }

    /**
     * Keeps the camera target across recreation, matching the read in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery, 1888 the camera and 1001 login. The camera result reads
        // photoUri from the field set in startCamera (kept in the saved state), because
        // EXTRA_OUTPUT means no data comes back in the intent.
        if (galleryRequest == requestCode && resultCode == RESULT_OK) {
            // A gallery result without an intent is ignored.
            if (data != null) {
                Uri dataUri = data.getData();
                try {
                    // The image is decoded at full size, scaled, recompressed and uploaded; a read
                    // failure shows a toast.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), dataUri);
                    bitmap = scaleBitmap(bitmap, maxImageWidth);
                    bitmap = compressBitmap(bitmap);
                    uploadImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "خطایی رخ داده است دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1888 && resultCode == RESULT_OK) {
            try {
                // Same pipeline for the camera file, except that a read failure is only logged.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                bitmap = scaleBitmap(bitmap, maxImageWidth);
                bitmap = compressBitmap(bitmap);
                uploadImage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1001 && resultCode == 1) {
            // A login answer with result code 1 and a non-empty status extra resends the pendingAd
            // built at the last confirm.
            String loginResultStatus = data.getStringExtra("getLoginStatus");
            if (loginResultStatus != null && !loginResultStatus.isEmpty()) {
                submitAd();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at jpegQuality and decodes it again. The returned bitmap carries
     * the JPEG loss but is a plain in-memory bitmap, and the encoded bytes are not kept.
     */
    private Bitmap compressBitmap(Bitmap original) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * The longer side becomes maxWidth and the other follows the aspect ratio, truncated. For
     * example, 1600x1200 has ratio 1.333 and becomes 800x600, and 1200x1600 has ratio 0.75 and
     * becomes 600x800. A square takes the else branch and becomes 800x800, and smaller images are
     * scaled up too, so 400x300 becomes 800x600.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float aspectRatio = (float) originalWidth / (float) originalHeight;
        int newWidth, newHeight;
        if (aspectRatio > 1) {
            newWidth = maxWidth;
            newHeight = (int) (maxWidth / aspectRatio);
        } else {
            newHeight = maxWidth;
            newWidth = (int) (maxWidth * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Shows the image at once as a placeholder tagged with a fresh key and subtitle "no", then
     * uploads it. On success, the answer's second element is the key used to drop placeholders,
     * and the first element becomes code and url of a new "ok" item that keeps the bitmap for
     * display. On failure only a toast appears and the placeholder stays in the grid.
     */
    public void uploadImage(final Bitmap image) {
        imageKey = generateRandomKey();
        addImageItem(image, "no", imageKey);
        // Each upload uses a new service instance rather than the adsService field.
        new AdsService<>(this).uploadImage(image, imageKey, new AdsService.ResultCallback<ArrayList>() {
            @Override
            public void onSuccess(ArrayList response) {
                filterImageItems(image, "no", response.get(1).toString());
                ImageItem item = new ImageItem();
                item.setCode(response.get(0).toString());
                item.setDescription("");
                item.setUrl(response.get(0).toString());
                item.setImage(image);
                item.setSubtitle("ok");
                item.setTitle("ok");
                imageItems.add(item);
                imageAdapter.clear();
                imageAdapter.addImages(imageItems);
                imageRecycler.setAdapter(imageAdapter);
                imageRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code) {
                Toast.makeText(AddAdsActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
            }
        });
        // These resets run once the upload call returns; the callback does not read imageKey,
        // because the key was passed in.
        imageKey = "";
        previousImages = new ArrayList<>();
    }

    /**
     * Code and url hold "f" until the upload answer replaces the item. The key goes in title so
     * filterImageItems can match it.
     */
    public void addImageItem(Bitmap image, String status, String imgKey) {
        ImageItem item = new ImageItem();
        item.setImage(image);
        item.setCode("f");
        item.setDescription("");
        item.setUrl("f");
        item.setTitle(imgKey);
        item.setSubtitle(status);
        imageItems.add(item);
        imageAdapter.clear();
        imageAdapter.addImages(imageItems);
        imageRecycler.setAdapter(imageAdapter);
        imageRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds imageItems as a new list of copies of the items that pass the test. An item stays
     * only when its title differs from imgKey and its subtitle differs from status. With status
     * "no", every waiting placeholder is dropped, not only the one keyed imgKey, so [server item,
     * placeholder A, placeholder B] filtered by A's key leaves just the server item.
     */
    public void filterImageItems(Bitmap image, String status, String imgKey) {
        previousImages.addAll(imageItems);
        imageItems = new ArrayList<>();
        if (previousImages.size() > 0) {
            ImageItem item;
            for (int i = 0; i < previousImages.size(); i++) {
                if (!previousImages.get(i).getTitle().equals(imgKey) && !previousImages.get(i).getSubtitle().equals(status)) {
                    item = new ImageItem();
                    item.setDescription(previousImages.get(i).getDescription());
                    item.setSubtitle(previousImages.get(i).getSubtitle());
                    item.setCode(previousImages.get(i).getCode());
                    item.setUrl(previousImages.get(i).getUrl());
                    item.setImage(previousImages.get(i).getImage());
                    item.setTitle(previousImages.get(i).getTitle());
                    imageItems.add(item);
                }
            }
        }
        imageKey = "";
        previousImages = new ArrayList<>();
    }

    /**
     * Builds an 18-character key from 36 upper-case letters and digits. nextFloat lies in [0,1),
     * so the product stays below 36 and truncation gives an index from 0 to 35.
     */
    protected String generateRandomKey() {
        StringBuilder randomStringBuilder = new StringBuilder();
        String symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random random = new Random();
        while (randomStringBuilder.length() < 18) {
            int randomInt = (int) (random.nextFloat() * symbols.length());
            randomStringBuilder.append(symbols.charAt(randomInt));
        }
        return randomStringBuilder.toString();
    }

    /**
     * Fills the spinner from the price_input array and maps the chosen label to priceType, showing
     * the typed-price field only for type 1. setSelection uses the type as a row index, so the
     * array must list the placeholder, the typed price and then the two fixed labels in rows 0 to
     * 3. In edit mode this selects the row of the loaded price.
     */
    public void setupPriceSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.price_input, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceSpinner.setTitle("لطفا قیمت خود را انتخاب نمایید!");
        priceSpinner.setPositiveButton("تایید");
        priceSpinner.setAdapter(adapter);
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // This local holds the label text; the field of the same name is reached through
                // AddAdsActivity.this.
                String priceType = parent.getItemAtPosition(pos).toString();
                // A label not listed here leaves the type and the field visibility unchanged.
                switch (priceType) {
                    case "قیمت مورد نظر": {
                        priceLayout.setVisibility(View.VISIBLE);
                        AddAdsActivity.this.priceType = 1;
                        break;
                    }
                    case "لطفا انتخاب کنید": {
                        priceLayout.setVisibility(View.GONE);
                        AddAdsActivity.this.priceType = 0;
                        break;
                    }
                    case "مجانی": {
                        priceLayout.setVisibility(View.GONE);
                        AddAdsActivity.this.priceType = 2;
                        break;
                    }
                    case "توافقی(تماس بگیرید)": {
                        priceLayout.setVisibility(View.GONE);
                        AddAdsActivity.this.priceType = 3;
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        priceSpinner.setSelection(priceType);
    }

    /**
     * In edit mode the category is fixed: no listener is attached, and the error view is shown
     * instead.
     */
    public void setupCategoryClick() {
        if (editMode.equals("ok")) {
            categoryErrorView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCategoryFragment("0");
                }
            });
        }
    }

    /**
     * The region picker always opens at the top level, with parent id "0".
     */
    public void setupCityClick() {
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRegionFragment("0");
            }
        });
    }

    /**
     * Every category level is stacked under the same back-stack name, so the inclusive pop by that
     * name closes them together.
     */
    public void closeCategoryPicker() {
        getSupportFragmentManager().popBackStack("CategoryFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops only the top page, going back one level.
     */
    public void hideCategoryPage() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Each level is a new fragment added over the form under the name CategoryFragment. Categories
     * load once the fragment reports its view ready, using the parent id captured here. Picking a
     * parent stacks another level, and picking a leaf stores its id and name and closes all
     * levels.
     */
    public void addCategoryFragment(final String parentId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final CategorySelectFragment categoryFragment = new CategorySelectFragment();
        transaction.add(R.id.frameLayout_add_ads_container, categoryFragment);
        transaction.addToBackStack("CategoryFragment");
        transaction.commit();

        categoryFragment.setListener(new CategorySelectFragment.CategorySelectListener() {

            @Override
            public void onViewReady() {
                categoryFragment.loadCategories(parentId);
            }

            @Override
            public void onLeafSelected(Category category) {
                categoryId = category.getId();
                selectedCategory = category;
                categoryView.setText(category.getName());
                closeCategoryPicker();
            }

            @Override
            public void onParentSelected(Category category) {
                addCategoryFragment(String.valueOf(category.getId()));
            }

            @Override
            public void onBackClicked() {
                hideCategoryPage();
            }
        });
    }

    /**
     * Every region level is stacked under the same name, so this pop closes all of them at once.
     */
    public void closeRegionPicker() {
        getSupportFragmentManager().popBackStack("RegionFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideRegionPage() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Works like addCategoryFragment but tracks depth in locationStep, so the shared leaf callback
     * can tell a region from a city.
     */
    public void addRegionFragment(final String parentId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final RegionSelectFragment regionFragment = new RegionSelectFragment();
        transaction.add(R.id.frameLayout_add_ads_container, regionFragment);
        transaction.addToBackStack("RegionFragment");
        transaction.commit();

        regionFragment.setListener(new RegionSelectFragment.RegionSelectListener() {

            @Override
            public void onViewReady() {
                regionFragment.loadRegions(parentId);
            }

            @Override
            public void onLeafSelected(Place region) {
                // A non-zero depth means a parent region was already recorded, so the leaf is a
                // city. For example, picking parent R moves the step from 0 to 1 and sets the
                // region to R. Picking leaf C then sets the city to C, shows "R , C" and resets
                // the step to 0. A leaf at depth 0 is a region without cities, so any earlier city
                // is cleared.
                if (locationStep != 0) {
                    cityId = region.getId();
                    cityName = region.getName();
                    selectedLocation = region;
                    locationStep = 0;
                } else if (locationStep == 0) {
                    regionId = region.getId();
                    regionName = region.getName();
                    cityId = 0;
                    cityName = "";
                    selectedLocation = region;
                    locationStep = 0;
                }
                cityView.setText(regionName + " , " + cityName);
                closeRegionPicker();
            }

            @Override
            public void onParentSelected(Place region) {
                // Only the first parent level is taken as the region; deeper parents only raise
                // the depth.
                if (locationStep == 0) {
                    regionId = region.getId();
                    regionName = region.getName();
                    selectedLocation = region;
                }
                locationStep++;
                addRegionFragment(String.valueOf(region.getId()));
            }

            @Override
            public void onBackClicked() {
                // Back pops one page but resets depth to 0, so a leaf picked afterwards is stored
                // as a region.
                hideRegionPage();
                locationStep = 0;
            }
        });
    }

    /**
     * Alert whose single button only closes it.
     */
    public void showErrorDialog(String title, String message, String confirmBtnText) {
        new StyledDialog.Builder(AddAdsActivity.this)
                .setDialogType(StyledDialog.DialogType.ALERT)
                .setTitle(title)
                .setGravity(Gravity.CENTER)
                .setMessage(message)
                .setGravity(Gravity.CENTER)
                .addButton(
                        confirmBtnText,
                        -1,
                        -1,
                        StyledDialog.ButtonType.NEGATIVE,
                        StyledDialog.ButtonAlignment.START,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * Not cancelable, so the button is the only way out; it opens the panel and finishes this
     * screen.
     */
    public void showSuccessDialog(String title, String message, String confirmBtnText) {
        new StyledDialog.Builder(AddAdsActivity.this)
                .setCancelable(false)
                .setDialogType(StyledDialog.DialogType.ALERT)
                .setTitle(title)
                .setGravity(Gravity.CENTER)
                .setMessage(message)
                .setGravity(Gravity.CENTER)
                .addButton(
                        confirmBtnText,
                        -1,
                        -1,
                        StyledDialog.ButtonType.NEGATIVE,
                        StyledDialog.ButtonAlignment.START,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(AddAdsActivity.this, PanelActivity.class);
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        }
                ).show();
    }

    /**
     * Besides finding views, creates the image list and the helper objects. onCreate runs it
     * before handleIntent.
     */
    public void initViews() {
        backButton = findViewById(R.id.iv_add_ads_back);
        titleView = findViewById(R.id.tv_add_ads_title);
        confirmButton = findViewById(R.id.button_add_ads_confirm);
        priceLayout = findViewById(R.id.til_add_ads_price);
        priceSpinner = findViewById(R.id.ss_add_ads_price);
        categoryView = findViewById(R.id.tv_add_ads_select_category);
        categoryErrorView = findViewById(R.id.tv_add_ads_select_category_error);
        cityView = findViewById(R.id.tv_add_ads_select_city);
        imageRecycler = findViewById(R.id.rv_add_ads_select_img_view);
        selectImageButton = findViewById(R.id.btn_add_ads_select_image);
        titleInput = findViewById(R.id.et_add_ads_title);
        contentInput = findViewById(R.id.et_add_ads_content);
        priceInput = findViewById(R.id.et_add_ads_price_input);
        mobileInput = findViewById(R.id.et_add_ads_mobile);
        addressInput = findViewById(R.id.et_add_ads_address);
        imageItems = new ArrayList<>();
        sessionHelper = new AppDatabaseHelper(AddAdsActivity.this);
        authManager = new PrefStore(AddAdsActivity.this);
        adsService = new AdsService<>(this);
        setupBackButton();
    }

    public void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets the default font used by the Calligraphy wrapper applied in attachBaseContext.
     */
    public void initFont() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * Wrapping the base context lets Calligraphy apply the configured font to views inflated for
     * this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
