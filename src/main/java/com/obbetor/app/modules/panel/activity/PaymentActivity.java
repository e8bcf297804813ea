/*
 * Lets the user pick paid upgrades for one ad and starts the payment. The ad id comes from the
 * "adsId" intent extra. loadPlans fetches that ad's plans through AdsService, and showPlans shows
 * one card per plan type, fills its description and price, and either marks it active or lets its
 * switch change the shared running total. The upgrade button sends per-plan "ok"/"no" flags to
 * payAds and, on status 200, opens the returned action URL. A missing id, an empty plan list or a
 * service error sends the user to AdsListActivity with a toast.
 */
package com.obbetor.app.modules.panel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.modules.panel.model.Login;
import com.obbetor.app.modules.panel.model.PlanAds;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdsService;
import unnamed.AppUtils;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Views come in groups of five, one per plan type (premium, top, highlight, renew,
     * pay_per_post): a title view for the active marker, a price view, a description WebView, a
     * card that stays hidden unless the type arrives, and a selection switch.
     */
    private TextView premiumTitle, goTopTitle, highlightTitle, renewTitle, payPerPostTitle, payPerPostPrice, premiumPrice, goTopPrice, highlightPrice, renewPrice, totalPriceText;
    private Button upgradeButton;
    private WebView payPerPostContent, goTopContent, premiumContent, highlightContent, renewContent;
    private CardView payPerPostCard, premiumCard, highlightCard, goTopCard, renewCard;
    private SwitchCompat goTopSwitch, premiumSwitch, highlightSwitch, renewSwitch, payPerPostSwitch;
    private ImageView backImage;
    /**
     * One dialog covers plan loading and a new one covers the payment request; each callback
     * dismisses whichever instance is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Each cost holds its plan's price as the server string and starts at "0". It is parsed with
     * Integer.parseInt on every add or subtract, so prices must be plain integer strings.
     */
    private String adsId = "", premiumCost = "0", goTopCost = "0", renewCost = "0", highlightCost = "0", payPerPostCost = "0";
    /**
     * Running sum of the prices of selected, not yet active plans; the upgrade button sends
     * nothing while it is 0.
     */
    private int totalAmount = 0;
    /**
     * Flags passed to payAds: "ok" when the plan is chosen, "no" otherwise; they change together
     * with totalAmount.
     */
    private String premiumSelected = "no", goTopSelected = "no", renewSelected = "no", highlightSelected = "no", payPerPostSelected = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCalligraphy();
        setContentView(R.layout.activity_payment);
        initViews();
        // loadPlans needs the views bound by initViews, since showPlans writes into them when the
        // plans arrive.
        loadPlans();
    }

    public void loadPlans() {
        Intent intent = getIntent();
        // Without an ad id there is nothing to price, so the else branch returns to the ad list.
        if (intent.hasExtra("adsId")) {
            adsId = intent.getStringExtra("adsId");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("در حال دریافت اطلاعات...");
            progressDialog.show();
            AdsService adsService = new AdsService(this);
            adsService.loadPaymentOptions(adsId, new AdsService.ResultCallback<List<PlanAds>>() {
                @Override
                public void onSuccess(List<PlanAds> result) {
                    // An empty plan list is treated as a failure: the ad list is opened with a
                    // retry message and this screen finishes.
                    if (result.isEmpty()) {
                        Intent intent = new Intent(PaymentActivity.this, AdsListActivity.class);
                        startActivity(intent);
                        Toast.makeText(PaymentActivity.this, "خطایی رخ داده دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        showPlans(result);
                    }
                    // Dismissed only after showPlans has filled the cards, so the dialog covers
                    // the screen until the prices are shown.
                    progressDialog.dismiss();
                }

                @Override
                public void onError(int messageId) {
                    Intent intent = new Intent(PaymentActivity.this, AdsListActivity.class);
                    startActivity(intent);
                    Toast.makeText(PaymentActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                    finish();
                    progressDialog.dismiss();
                }
            });
        } else {
            intent = new Intent(PaymentActivity.this, AdsListActivity.class);
            startActivity(intent);
            Toast.makeText(PaymentActivity.this, "خطایی رخ داده دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
            finish();
            // the dialog is only created when an ad id was passed
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each plan's type picks its card, and its active value picks the mode: "3" keeps the card
     * hidden, "1" shows the active marker and makes the switch unclickable, and any other value
     * allows selection. Example: pay_per_post "5000" and premium "3000", both inactive. The loop
     * sets the total to 5000; switching premium on makes it 8000, and switching it off brings it
     * back to 5000.
     */
    public void showPlans(List<PlanAds> list) {
        if (list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                // The five type checks are separate ifs rather than else-ifs, so each plan is
                // tested against every type name; a type matching none of them is ignored.
                if (list.get(j).getType().equals("pay_per_post") && !list.get(j).getActive().equals("3")) {
                    payPerPostCard.setVisibility(View.VISIBLE);
                    loadContent(list.get(j).getContent(), payPerPostContent);
                    // The displayed price and the stored cost come from the same plan price
                    // string, so the label always matches what the total uses.
                    payPerPostPrice.setText(AppUtils.formatPrice(list.get(j).getPrice()) + " تومان ");
                    payPerPostCost = list.get(j).getPrice();
                    if (list.get(j).getActive().equals("1")) { //activated
                        payPerPostSwitch.setClickable(false);
                        payPerPostTitle.setText("(فعال)");
                        payPerPostTitle.setVisibility(View.VISIBLE);
                    } else { //not activated
                        // An inactive pay_per_post plan is selected automatically. Its price is
                        // added to the total at once, its flag becomes "ok", and its switch is
                        // made unclickable, so the user cannot take it off the bill.
                        payPerPostSwitch.setClickable(false);
                        totalAmount += Integer.parseInt(payPerPostCost);
                        totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                        payPerPostSelected = "ok";
                    }
                }
                if (list.get(j).getType().equals("premium") && !list.get(j).getActive().equals("3")) {
                    premiumCard.setVisibility(View.VISIBLE);
                    loadContent(list.get(j).getContent(), premiumContent);
                    premiumPrice.setText(AppUtils.formatPrice(list.get(j).getPrice()) + " تومان ");
                    premiumCost = list.get(j).getPrice();
                    if (list.get(j).getActive().equals("1")) { //activated
                        premiumSwitch.setClickable(false);
                        premiumTitle.setText("(فعال)");
                        premiumTitle.setVisibility(View.VISIBLE);
                    } else { //not activated
                        // The listener reads premiumCost when the switch is toggled and adds it
                        // when checked or subtracts it when unchecked, so the total stays the sum
                        // of the checked switches.
                        premiumSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    totalAmount = totalAmount + Integer.parseInt(premiumCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    premiumSelected = "ok";
                                } else {
                                    totalAmount = totalAmount - Integer.parseInt(premiumCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    premiumSelected = "no";
                                }
                            }
                        });
                    }
                }
                // The "top" type fills the goTop views and sets goTopSelected.
                if (list.get(j).getType().equals("top") && !list.get(j).getActive().equals("3")) {
                    goTopCard.setVisibility(View.VISIBLE);
                    loadContent(list.get(j).getContent(), goTopContent);
                    goTopPrice.setText(AppUtils.formatPrice(list.get(j).getPrice()) + " تومان ");
                    goTopCost = list.get(j).getPrice();
                    if (list.get(j).getActive().equals("1") || list.get(j).getActive().equals("3")) { //activated
                        goTopSwitch.setClickable(false);
                        goTopTitle.setText("(فعال)");
                        goTopTitle.setVisibility(View.VISIBLE);
                    } else { //not activated
                        goTopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    totalAmount = totalAmount + Integer.parseInt(goTopCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    goTopSelected = "ok";
                                } else {
                                    totalAmount = totalAmount - Integer.parseInt(goTopCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    goTopSelected = "no";
                                }
                            }
                        });
                    }
                }
                // Highlight follows the same pattern: active shows the marker, otherwise its
                // switch adds or removes highlightCost.
                if (list.get(j).getType().equals("highlight") && !list.get(j).getActive().equals("3")) {
                    highlightCard.setVisibility(View.VISIBLE);
                    loadContent(list.get(j).getContent(), highlightContent);
                    highlightPrice.setText(AppUtils.formatPrice(list.get(j).getPrice()) + " تومان ");
                    highlightCost = list.get(j).getPrice();
                    if ((list.get(j).getActive().equals("1") || list.get(j).getActive().equals("3"))) { //activated
                        highlightSwitch.setClickable(false);
                        highlightTitle.setText("(فعال)");
                        highlightTitle.setVisibility(View.VISIBLE);
                    } else { //not activated
                        highlightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    totalAmount = totalAmount + Integer.parseInt(highlightCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    highlightSelected = "ok";
                                } else {
                                    totalAmount = totalAmount - Integer.parseInt(highlightCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    highlightSelected = "no";
                                }
                            }
                        });
                    }
                }
                if (list.get(j).getType().equals("renew") && !list.get(j).getActive().equals("3")) {
                    renewCard.setVisibility(View.VISIBLE);
                    loadContent(list.get(j).getContent(), renewContent);
                    renewPrice.setText(AppUtils.formatPrice(list.get(j).getPrice()) + " تومان ");
                    renewCost = list.get(j).getPrice();
                    // An active renew plan only locks its switch; unlike the other types, its
                    // title view is not filled or shown.
                    if (list.get(j).getActive().equals("1")) { //activated
                        renewSwitch.setClickable(false);
                    } else { //not activated
                        renewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    totalAmount = totalAmount + Integer.parseInt(renewCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    renewSelected = "ok";
                                } else {
                                    totalAmount = totalAmount - Integer.parseInt(renewCost);
                                    totalPriceText.setText(AppUtils.formatPrice(String.valueOf(totalAmount)) + " تومان ");
                                    renewSelected = "no";
                                }
                            }
                        });
                    }
                }
            }
        }
        // The button is wired after the loop, so it sees the final totalAmount and flags at click
        // time rather than the values at setup.
        setupUpgradeButton();
    }

    public void setupUpgradeButton() {
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A total of 0 means no payable option is selected, so no request is made and the
                // user is asked to choose one.
                if (totalAmount == 0) {
                    Toast.makeText(PaymentActivity.this, "لطفا یکی از گزینه های پرداخت را انتخاب نمایید", Toast.LENGTH_LONG).show();
                } else {
                    progressDialog = new ProgressDialog(PaymentActivity.this);
                    progressDialog.setMessage("در حال بررسی اطلاعات...");
                    progressDialog.show();
                    AdsService adsService = new AdsService(PaymentActivity.this);
                    // The flags go in the order premium, top, highlight, renew, pay_per_post,
                    // which must match the parameter order of payAds.
                    adsService.payAds(adsId, premiumSelected, goTopSelected, highlightSelected, renewSelected, payPerPostSelected, new AdsService.ResultCallback<Login>() {
                        @Override
                        public void onSuccess(Login model) {
                            progressDialog.dismiss();
                            // Only status 200 counts as success. The data's action string is
                            // parsed as a URI and opened with ACTION_VIEW, so the payment
                            // continues in whatever app handles that link, and this screen
                            // finishes.
                            if (model.getStatus() == 200) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getData().getAction()));
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(PaymentActivity.this, "خطایی رخ داخ است دوباره امتحان نمایید.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(PaymentActivity.this, AdsListActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onError(int messageId) {
                            progressDialog.dismiss();
                            Toast.makeText(PaymentActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PaymentActivity.this, AdsListActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Enables image loading, DOM storage and script-opened windows, and hides the scrollbars, so
     * the description sizes like a plain text block.
     */
    public void loadContent(String content, WebView webView) {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        // Wraps the server HTML in a style block that loads the app font from the assets folder
        // and sets line height, size, justified text and full-width rounded images. The fragment
        // is then put in a right-to-left div.
        String json_data = "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/iranian_sans.ttf\")}" +
                "body,* {font-family: MyFont; line-height: 2.5;font-size: 13px;text-align: justify;}" +
                "img{ width:100%; height:auto; border-radius :8px;}a {text-decoration: none;}</style>" +
                "<div style=\"direction:rtl\">" + content + "</div>";
        // Loaded as UTF-8 text/html with an empty base URL and no history URL.
        webView.loadDataWithBaseURL("", json_data, "text/html", "utf-8", null);
    }

    public void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_payment_back);
        payPerPostCard = (CardView) findViewById(R.id.cv_activity_payment_payPerPost);
        premiumCard = (CardView) findViewById(R.id.cv_activity_payment_premium);
        highlightCard = (CardView) findViewById(R.id.cv_activity_payment_highlight);
        goTopCard = (CardView) findViewById(R.id.cv_activity_payment_gotTop);
        renewCard = (CardView) findViewById(R.id.cv_activity_payment_renew);
        goTopPrice = (TextView) findViewById(R.id.tv_activity_payment_goTop_price2);
        goTopTitle = (TextView) findViewById(R.id.tv_activity_payment_title2_goTop);
        premiumTitle = (TextView) findViewById(R.id.tv_activity_payment_title2_premium);
        highlightTitle = (TextView) findViewById(R.id.tv_activity_payment_title2_highlight);
        payPerPostTitle = (TextView) findViewById(R.id.tv_activity_payment_title2_payPerPost);
        renewTitle = (TextView) findViewById(R.id.tv_activity_payment_title2_renew);
        premiumPrice = (TextView) findViewById(R.id.tv_activity_payment_premium_price2);
        highlightPrice = (TextView) findViewById(R.id.tv_activity_payment_highlight_price2);
        renewPrice = (TextView) findViewById(R.id.tv_activity_payment_renew_price2);
        payPerPostPrice = (TextView) findViewById(R.id.tv_activity_payment_payPerPost_price2);
        totalPriceText = (TextView) findViewById(R.id.tv_activity_payment_total);
        upgradeButton = (Button) findViewById(R.id.btn_ctivity_payment_upgrade);
        goTopContent = (WebView) findViewById(R.id.tv_activity_payment_content_goTop);
        payPerPostContent = (WebView) findViewById(R.id.tv_activity_payment_content_payPerPost);
        premiumContent = (WebView) findViewById(R.id.tv_activity_payment_content_premium);
        highlightContent = (WebView) findViewById(R.id.tv_activity_payment_content_highlight);
        renewContent = (WebView) findViewById(R.id.tv_activity_payment_content_renew);
        payPerPostSwitch = (SwitchCompat) findViewById(R.id.switch_activity_payment_payPerPost_price_pay2);
        goTopSwitch = (SwitchCompat) findViewById(R.id.switch_activity_payment_goTop_price_pay2);
        premiumSwitch = (SwitchCompat) findViewById(R.id.switch_activity_payment_premium_price_pay2);
        highlightSwitch = (SwitchCompat) findViewById(R.id.switch_activity_payment_highlight_price_pay2);
        renewSwitch = (SwitchCompat) findViewById(R.id.switch_activity_payment_renew_price_pay2);
        // The back image only finishes this screen, dropping any selections, as the system back
        // action does.
        setupBackListener();
    }

    public void setupBackListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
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
        // The same default font setup as the panel, run before setContentView so the inflated
        // layout uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iranian_sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so inflated views, including the price and title texts, receive
        // the configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
