package com.obbetor.app.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.obbetor.app.R;
import com.obbetor.app.datamodel.Ads;
import com.obbetor.app.modules.panel.activity.AddAdsActivity;
import com.obbetor.app.modules.panel.activity.PanelActivity;
import com.obbetor.app.modules.panel.activity.PaymentActivity;
import com.obbetor.app.modules.panel.model.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.StyledDialog;
import unnamed.AdsActivityAdapter;
import unnamed.FieldListAdapter;
import unnamed.AccountApi;
import unnamed.AdsService;
import unnamed.AppUtils;
import unnamed.PrefStore;
import unnamed.AppDatabaseHelper;
import unnamed.FormField;

public class AdsActivity extends AppCompatActivity {

    private ImageView shareIcon, favoriteIcon, backIcon, ladderIcon;
    private TextView titleView, titleView2, locationView, dateView, userNameView, premiumView, highlightView;
    private WebView contentWebView;
    private RecyclerView recyclerView;
    private Boolean isFavorite = false;
    private List<FormField> customFieldItems = new ArrayList<>();
    private FieldListAdapter customFieldAdapter;
    private Ads ads;
    private Button contactButton, upgradeButton, editButton, deleteButton;
    private Dialog contactDialog;
    private String adsId;
    private HashMap<String, String> userSession;
    /**
     * Created again each time owner controls are set up.
     */
    PrefStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initFont();
        setContentView(R.layout.activity_ads);

        bindViews();

        ads = getIntent().getParcelableExtra("ads");

        // An ad arrives either as a Parcelable under "ads", shown at once, or as an id string
        // under "ads_id", fetched first. With neither, the activity cannot start and throws.
        if (ads == null) {
            // not passed using the ads object, loading with ads id
            Bundle extras = getIntent().getExtras();

            if (extras == null) {
                throw new IllegalStateException("ads is null");
            }

            adsId = extras.getString("ads_id");

            if (adsId == null) {
                throw new IllegalStateException("ads is null");
            }

            // Loading is asynchronous; bindAds runs only from the success callback, so until then
            // the views keep their layout defaults.
            loadAds();
        } else {
            bindAds();
        }
    }

    /**
     * Every step here reads the ads field, so it must be set before this runs.
     */
    public void bindAds() {
        fillAdsDetails();
        setupCustomFields();
        setupRelatedAds();
        setupRelatedPremiumAds();

        setupShareButton();
        setupFavoriteButton();
        setupOwnerControls();
    }

    public void loadAds() {
        AdsService<Ads> adsService = new AdsService<>(this);

        adsService.loadUserAds(adsId, new AdsService.ResultCallback<List<Ads>>() {

            @Override
            public void onSuccess(List<Ads> result) {
                // Only the first ad of the result is shown.
                ads = result.get(0);

                bindAds();
            }

            @Override

            public void onError(int errorCode) {
                // On error nothing is bound and the screen stays empty apart from this message.
                Toast.makeText(AdsActivity.this, "اطلاعات دریافت نشد به صفحه قبلی بازگردید.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void bindViews() {
        shareIcon = findViewById(R.id.iv_activity_ads_share);
        favoriteIcon = findViewById(R.id.iv_activity_ads_favorite);
        backIcon = findViewById(R.id.iv_activity_ads_back);
        titleView = findViewById(R.id.tv_activity_ads_title);
        titleView2 = findViewById(R.id.tv_activity_ads_title_2);
        locationView = findViewById(R.id.tv_activity_ads_location);
        dateView = findViewById(R.id.tv_activity_ads_date);
        userNameView = findViewById(R.id.tv_activity_ads_user);
        ladderIcon = findViewById(R.id.iv_activity_ads_ladder);
        premiumView = findViewById(R.id.tv_activity_ads_type);
        highlightView = findViewById(R.id.tv_activity_ads_highlight);
        contentWebView = findViewById(R.id.wv_activity_ads_content);
        contactButton = findViewById(R.id.button_activity_ads_contact);
        upgradeButton = findViewById(R.id.btn_activity_ads_upgrade);
        editButton = findViewById(R.id.btn_activity_ads_edit);
        deleteButton = findViewById(R.id.btn_activity_ads_delete);
        // Registered during view binding so the back icon works even while the ad is still
        // loading.
        setupBackButton();
    }

    public void setupOwnerControls() {

        final AccountApi<Login> accountApi = new AccountApi<>(this);
        userSession = AppUtils.getSession(this);
        settings = new PrefStore(this);

        // Owner controls appear only when a non-empty token exists, the preferences report a login
        // and the session user_id matches the ad's user id compared as strings. Otherwise the
        // buttons keep their layout visibility and get no listeners.
        if (userSession.get("token") != null && !userSession.get("token").isEmpty() && settings.isLoggedIn()) {
            if (userSession.get("user_id").equals(String.valueOf(ads.getUserId()))) {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.VISIBLE);

                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(AdsActivity.this, PaymentActivity.class);
                        intent.putExtra("adsId", String.valueOf(ads.getId()));
                        startActivity(intent);
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new StyledDialog.Builder(AdsActivity.this).setDialogType(StyledDialog.DialogType.ALERT)
                                .setTitle("هشدار").setGravity(Gravity.CENTER)
                                .setMessage("آیا از حذف این آگهی اطمینان دارید؟").setGravity(Gravity.CENTER)
                                .addButton("بله", -1, -1, StyledDialog.ButtonType.POSITIVE, StyledDialog.ButtonAlignment.JUSTIFIED,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                accountApi.deleteAds(String.valueOf(userSession.get("token")), String.valueOf(ads.getId()), new AccountApi.ResultCallback<Login>() {
                                                    @Override
                                                    public void onSuccess(Login result) {
                                                        // Only status 200 counts as deleted; any other
                                                        // status leaves the user on this screen with a retry
                                                        // message.
                                                        if (result.getStatus() == 200L) {
                                                            Toast.makeText(AdsActivity.this, "آگهی با موفقیت حذف گردید", Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(AdsActivity.this, PanelActivity.class);
                                                            startActivity(intent);
                                                            // Finishing after opening the panel keeps the
                                                            // deleted ad off the back stack.
                                                            finish();
                                                        } else {
                                                            Toast.makeText(AdsActivity.this, "خطایی رخ داده است دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int errorCode) {
                                                        Toast.makeText(AdsActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // The dialog closes as soon as the delete request
                                                // starts, not when the server answers; the result
                                                // shows up later as a toast.
                                                dialog.dismiss();

                                            }
                                        }).addButton("خیر", -1, -1, StyledDialog.ButtonType.NEGATIVE, StyledDialog.ButtonAlignment.JUSTIFIED,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }
                });

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AdsActivity.this, AddAdsActivity.class);
                        intent.putExtra("editMode", "ok");
                        intent.putExtra("adsId", String.valueOf(ads.getId()));
                        startActivity(intent);
                        // This screen is finished so that going back after editing does not show
                        // the ad as it was before the edit.
                        finish();
                    }
                });
            }
        }
    }

    public void setupBackButton() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void fillAdsDetails() {

        titleView.setText(ads.getTitle());

        titleView2.setText(ads.getTitle());

        // Shown as region, then a Persian comma, then city.
        locationView.setText(ads.getRegion() + "، " + ads.getCity());

        dateView.setText(ads.getHumanTime());
        userNameView.setText(ads.getUserName());

        // The flags are boxed and may be null; null counts as off, and only the value 1 shows the
        // badge.
        if (ads.getGotop() != null && ads.getGotop() == 1) {
            ladderIcon.setVisibility(View.VISIBLE);
        } else {
            ladderIcon.setVisibility(View.GONE);
        }

        if (ads.getHighlight() != null && ads.getHighlight() == 1) {
            highlightView.setVisibility(View.VISIBLE);

        } else {
            highlightView.setVisibility(View.GONE);
        }

        if (ads.getPremium() != null && ads.getPremium() == 1) {
            premiumView.setVisibility(View.VISIBLE);
        } else {
            premiumView.setVisibility(View.GONE);
        }


        loadDescription();
        loadPoliceWarning();
        loadImageSlider();


        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog();
            }

        });


    }

    public void showContactDialog() {
        contactDialog = new Dialog(AdsActivity.this);
        contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactDialog.setContentView(R.layout.ads_user_dialog);

        TextView emailView = contactDialog.findViewById(R.id.email_data);

        TextView phoneView = contactDialog.findViewById(R.id.phone_data);

        TextView smsView = contactDialog.findViewById(R.id.sms_data);

        TextView finishView = contactDialog.findViewById(R.id.finish);

        // The placeholder replaces the address only when an address exists and showEmail is 0; in
        // every other case the stored address is shown as is.
        if (!ads.getContactEmail().equals("") && ads.getShowEmail() == 0) {
            emailView.setText("ایمیل موجود نیست");
        } else {
            emailView.setText(ads.getContactEmail());
        }

        if (ads.getTelephone().equals("")) {
            smsView.setText("اطلاعات تماس موجود نیست");
        } else {
            smsView.setText(ads.getTelephone());
        }

        if (ads.getTelephone().equals("")) {
            phoneView.setText("اطلاعات تماس موجود نیست");
        } else {
            phoneView.setText(ads.getTelephone());
        }

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ads.getContactEmail().equals("") && ads.getShowEmail() == 0) {
                    Toast.makeText(getApplicationContext(), "ایمیل موجود نیست", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ads.getContactEmail()});

                    i.setType("message/rfc822");
                    startActivity(Intent.createChooser(i, "ارسال ایمیل به آگهی دهنده : "));
                    // Each contact action finishes this activity after handing off to another app.
                    finish();
                }
            }
        });

        smsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads.getTelephone().equals("")) {
                    Toast.makeText(getApplicationContext(), "اطلاعات تماس موجود نیست", Toast.LENGTH_SHORT).show();
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("smsto:"));
                    // setType clears any data URI set before it, so the smsto: value above is
                    // dropped and the number reaches the messaging app only through the "address"
                    // extra.
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("address", ads.getTelephone());
                    try {
                        // If no app handles the intent, the exception skips finish() and the user
                        // stays on the ad.
                        startActivity(sendIntent);
                        finish();
                    } catch (ActivityNotFoundException ex) {
                        // no messaging app available; ignored
                    }
                }
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ads.getTelephone().equals("")) {
                    Toast.makeText(getApplicationContext(), "اطلاعات تماس موجود نیست", Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ads.getTelephone()));
                        startActivity(callIntent);
                        finish();

                    } catch (ActivityNotFoundException ex) {
                        // no dialer available; ignored
                    }
                }
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel() closes only the dialog; the activity stays open.
                contactDialog.cancel();
            }
        });

        contactDialog.show();

    }

    public void loadImageSlider() {
        SliderLayout slider = findViewById(R.id.slider_activity_ads_img);

        // With no images, one slide with the configured default picture is shown, so the slider is
        // never empty.
        if (ads.getImg().isEmpty()) {
            PrefStore dataStore = new PrefStore(this);

            String defaultPicUrl = dataStore.getString("URL_DEFAULT_ADS_PIC", "");

            DefaultSliderView defaultSliderView = new DefaultSliderView(this);

            defaultSliderView.image(defaultPicUrl).setScaleType(BaseSliderView.ScaleType.CenterInside);
            slider.addSlider(defaultSliderView);

        } else {
            // Slides are appended in list order; the slider is not cleared first, so this runs
            // once per bind.
            for (int i = 0; i < ads.getImg().size(); i++) {
                DefaultSliderView sliderView = new DefaultSliderView(this);

                sliderView
                        .image(ads.getImg().get(i).getUrl())
                        .setScaleType(BaseSliderView.ScaleType.CenterInside);

                slider.addSlider(sliderView);
            }
        }

    }

    public void loadDescription() {

        contentWebView.getSettings().setLoadsImagesAutomatically(true);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.setScrollbarFadingEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.setVerticalScrollBarEnabled(false);

        String text;
        // The img rule scales pictures in the description to the WebView width, keeping their
        // aspect ratio.
        text = "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"file:///android_asset/fonts/iranian_sans.ttf\")" +
                "}" + "body," +
                "* {" +
                "font-family: MyFont; " +
                "line-height: 2.5;" +
                "font-size: 13px;" +
                "text-align: justify;" +
                "}" +
                "img{ width:100%; height:auto; border-radius :8px;}" +
                "a {" +
                "text-decoration: none;" +
                "}" +
                "</style>" +
                "<div style=\"direction:rtl\">" + ads.getDescription() + "</div>";

        // The description is inserted into the page as raw HTML inside a right-to-left div, styled
        // with the same font as the native views.
        contentWebView.loadDataWithBaseURL("", text, "text/html", "utf-8", null);
    }

    public void loadPoliceWarning() {

        PrefStore dataStore = new PrefStore(this);

        String POLICE_FATA_IMG = dataStore.getString("POLICE_FATA_IMG", "");

        ImageView policeFataImg = (ImageView) findViewById(R.id.iv_activity_ads_fata_img);

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // With no configured image URL, the bundled drawable is shown.
        if (POLICE_FATA_IMG.equals("")) {
            Glide.with(this).load(R.drawable.fata).apply(options).into(policeFataImg);
        } else {
            Glide.with(this).load(POLICE_FATA_IMG).apply(options).into(policeFataImg);
        }

        String POLICE_FATA_COLOR = dataStore.getString("POLICE_FATA_COLOR", "#fffa7e");

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_activity_ads_fata_background);

        // The stored colour must be a string Color.parseColor accepts, such as the default
        // "#fffa7e", or this throws IllegalArgumentException.
        relativeLayout.setBackgroundColor(Color.parseColor(POLICE_FATA_COLOR));

        String POLICE_FATA_TITLE = dataStore.getString("POLICE_FATA_TITLE", "هشدار مهم برای امنیت معامله");

        TextView titleView = (TextView) findViewById(R.id.tv_activity_ads_fata_title);

        titleView.setText(POLICE_FATA_TITLE);

        String POLICE_FATA_CONTENT = dataStore.getString("POLICE_FATA_CONTENT", "لطفا خرید را فقط بصورت حضوری انجام دهید و پیش از آن هیچ مبلغی را واریز نکنید.");

        // These locals shadow the titleView and contentWebView fields, so this method never
        // touches the ad's own title or description views.
        WebView contentWebView = (WebView) findViewById(R.id.wv_activity_ads_fata_content);

        contentWebView.getSettings().setLoadsImagesAutomatically(true);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.setScrollbarFadingEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        contentWebView.setVerticalScrollBarEnabled(false);
        // Transparent so the configurable background colour of the enclosing layout shows through.
        contentWebView.setBackgroundColor(Color.TRANSPARENT);

        String text;
        text = "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"file:///android_asset/fonts/iranian_sans.ttf\")" +
                "}" + "body," +
                "* {" +
                "font-family: MyFont; " +
                "line-height: 2.5;" +
                "font-size: 13px;" +
                "}" +
                "img{ width:100%; height:auto; border-radius :8px;}" +
                "a {" +
                "text-decoration: none;" +
                "}" +
                "</style>" +
                "<div style=\"direction:rtl\">" + POLICE_FATA_CONTENT + "</div>";

        contentWebView.loadDataWithBaseURL("", text, "text/html", "utf-8", null);

    }

    private void setupShareButton(){
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an ad with id 42 gives BASE_URL followed by
                // "index.php?page=item&id=42".
                String adsUrl = AppUtils.BASE_URL + "index.php?page=item&id=" + ads.getId();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "ارسال شده از اپلیکیشن \n" + ads.getTitle() + "\n" + adsUrl);
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری به وسیله..."));

            }
        });
    }

    private void setupFavoriteButton() {
        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(this);

        // The initial favourite state comes from the database; afterwards isFavorite tracks it in
        // memory and every click writes the change back.
        List<Ads> favorites = appDatabaseHelper.getFavoritesById(String.valueOf(ads.getId()));

        if (favorites.isEmpty()) {
            favoriteIcon.setImageResource(R.drawable.favorite);
            isFavorite = false;
        } else {
            favoriteIcon.setImageResource(R.drawable.favorite_bold);
            isFavorite = true;
        }

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is switched before the database write so the tap shows at once.
                if (isFavorite) {
                    favoriteIcon.setImageResource(R.drawable.favorite);

                    AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(AdsActivity.this);
                    appDatabaseHelper.removeFavorite(String.valueOf(ads.getId()));

                    Toast.makeText(AdsActivity.this, "از لیست علاقه مندی ها حذف شد", Toast.LENGTH_SHORT).show();

                    isFavorite = false;
                } else {
                    favoriteIcon.setImageResource(R.drawable.favorite_bold);

                    AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(AdsActivity.this);
                    appDatabaseHelper.saveFavorite(String.valueOf(ads.getId()));

                    Toast.makeText(AdsActivity.this, "به لیست علاقه مندی ها اضافه شد", Toast.LENGTH_SHORT).show();

                    isFavorite = true;
                }

            }
        });
    }

    public void setupCustomFields() {

        buildCustomFieldItems();
        recyclerView = findViewById(R.id.rv_activity_ads_custom_field);
        customFieldAdapter = new FieldListAdapter(this, customFieldItems);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(customFieldAdapter);
    }

    /**
     * Items are appended to the existing list without clearing it, so calling this twice would
     * duplicate every row.
     */
    public void buildCustomFieldItems() {
        // Price and category always come first, then the address only when it is non-null and
        // non-empty, then the ad's custom fields in order.
        customFieldItems.add(new FormField("قیمت", ads.getPrice(), 0, 1));
        customFieldItems.add(new FormField("دسته بندی", ads.getCategoryName(), 0, 1));

        if (ads.getAddress() != null && !ads.getAddress().equals("")) {
            customFieldItems.add(new FormField("آدرس", ads.getAddress(), 0, 1));
        }


        int counter;
        counter = 1;

        if (ads.getCustomFields().size() > 0) {
            for (int i = 0; i < ads.getCustomFields().size(); i++) {
                if (counter == ads.getCustomFields().size()) {
                    customFieldItems.add(new FormField(ads.getCustomFields().get(i).getTitle(),
                            ads.getCustomFields().get(i).getValue(),
                            0,
                            0));
                    counter++;
                } else {
                    customFieldItems.add(new FormField(ads.getCustomFields().get(i).getTitle(),
                            ads.getCustomFields().get(i).getValue(),
                            0,
                            1));
                    counter++;
                }

            }
        }

    }

    public void setupRelatedAds() {

        // The recyclerView field is reassigned by each list setup, so after bindAds it refers to
        // the premium list, the last one set up.
        recyclerView = findViewById(R.id.rv_activity_ads_related);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // A tapped related ad opens a new AdsActivity on top of this one, passing the ad as a
        // Parcelable so no reload is needed.
        final AdsActivityAdapter adapter = new AdsActivityAdapter(new AdsActivityAdapter.AdsActivityViewHolder.AdClickListener() {
            @Override
            public void onAdClick(Ads ads) {
                Intent intent = new Intent(AdsActivity.this, AdsActivity.class);
                intent.putExtra("ads", ads);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        AdsService<Ads> adsService = new AdsService<>(this);

        // The "related" and "premium" lists differ only by this type string and their target
        // RecyclerView.
        adsService.loadRelatedAds(ads.getId(), "related", new AdsService.ResultCallback<List<Ads>>() {

            @Override
            public void onSuccess(List<Ads> result) {
                // The adapter starts empty and is filled only when the response arrives.
                adapter.addItems(result);
            }

            @Override

            public void onError(int errorCode) {
                Toast.makeText(AdsActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
            }
        });

    }


    public void setupRelatedPremiumAds() {

        recyclerView = findViewById(R.id.rv_activity_ads_related_premium);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        final AdsActivityAdapter adapter = new AdsActivityAdapter(new AdsActivityAdapter.AdsActivityViewHolder.AdClickListener() {
            @Override
            public void onAdClick(Ads ads) {
                Intent intent = new Intent(AdsActivity.this, AdsActivity.class);
                intent.putExtra("ads", ads);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        AdsService<Ads> adsService = new AdsService<>(this);

        adsService.loadRelatedAds(ads.getId(), "premium", new AdsService.ResultCallback<List<Ads>>() {

            @Override
            public void onSuccess(List<Ads> result) {
                adapter.addItems(result);
            }

            @Override

            public void onError(int errorCode) {
                Toast.makeText(AdsActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void initFont() {
        // Sets the default font for Calligraphy; the WebView pages load the same file from assets
        // through CSS.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
