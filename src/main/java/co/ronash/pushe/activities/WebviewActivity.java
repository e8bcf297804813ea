/*
 * A bare activity whose whole window is one WebView, opening one page taken from its intent
 * extras.
 */
package co.ronash.pushe.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.ronash.pushe.Constants;

/**
 * Shows the page whose url and title the starting intent holds.
 */
public class WebviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Both extras are looked up with keys from Constants.a.
        setTitle(getIntent().getStringExtra(Constants.a("")));
        webView.loadUrl(getIntent().getStringExtra(Constants.a("")));
    }
}
