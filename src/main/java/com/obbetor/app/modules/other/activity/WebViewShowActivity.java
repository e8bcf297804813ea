/*
 * Shows an HTML page fetched from the server in a WebView, chosen by the "type" extra and titled
 * by the "title" extra. onCreate binds the views and creates the progress dialog first, because
 * reading the extras sets the title and loading shows the dialog. If either extra is missing, the
 * screen opens MainActivity with a toast and finishes. The fetched HTML is wrapped in a style
 * block and a right-to-left div before it is displayed.
 */
package com.obbetor.app.modules.other.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetor.app.R;
import com.obbetor.app.activity.MainActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdsService;

public class WebViewShowActivity extends AppCompatActivity {

    private ImageView backButton;
    private TextView titleText;
    private WebView contentView;
    private String contentTitle, contentType;
    private AdsService contentLoader;
    private ProgressDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFont();
        setContentView(R.layout.activity_web_view_show);
        bindViews();
        readIntentExtras();
        // A screen that readIntentExtras has closed asks for no page.
        if (!isFinishing())
            loadContent();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras are required; a missing "type" or "title" takes the else branch.
        if (intent.hasExtra("type") && intent.hasExtra("title")) {
            contentType = intent.getStringExtra("type");
            contentTitle = intent.getStringExtra("title");
            titleText.setText(contentTitle);
            loadContent();
        } else {
            Intent intent2 = new Intent(this, MainActivity.class);
            Toast.makeText(this, "خطایی رخ داده است دوباره امتحان نمایید", Toast.LENGTH_SHORT).show();
            startActivity(intent2);
            finish();
        }
    }

    public void loadContent() {
        // The dialog stays visible until one of the two callbacks below dismisses it.
        loadingDialog.setMessage("در حال دریافت اطلاعات...");
        loadingDialog.show();
        contentLoader = new AdsService(this);
        // contentType chooses which page the service fetches; the reply is a raw HTML string.
        contentLoader.loadPage(contentType, new AdsService.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                showHtml(result);
            }

            @Override
            public void onError(int errorCode) {
                loadingDialog.dismiss();
                Toast.makeText(WebViewShowActivity.this, R.string.error_api, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showHtml(String html) {
        // These WebView settings are applied on each call to showHtml, before the content is
        // loaded.
        contentView.getSettings().setLoadsImagesAutomatically(true);
        contentView.setHorizontalScrollBarEnabled(false);
        contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        contentView.setScrollbarFadingEnabled(true);
        contentView.getSettings().setDomStorageEnabled(true);
        contentView.setVerticalScrollBarEnabled(false);
        String text = "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/iranian_sans.ttf\")}body,* {font-family: MyFont; line-height: 2.5;font-size: 13px;text-align: justify;}img{ width:100%; height:auto; border-radius :8px;}a {text-decoration: none;}</style><div style=\"direction:rtl\">" + html + "</div>";
        // The page is passed as text/html data in UTF-8 with an empty base URL, and the null last
        // argument leaves no history URL.
        contentView.loadDataWithBaseURL("", text, "text/html", "utf-8", null);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_webViewShow_back);
        titleText = (TextView) findViewById(R.id.tv_webViewShow_title);
        contentView = (WebView) findViewById(R.id.webViewShow_content);
        // The dialog is created here, so bindViews must run before loadContent.
        loadingDialog = new ProgressDialog(this);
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

    public void setupFont() {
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
