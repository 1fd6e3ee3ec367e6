/*
 * Opens a WebView with JavaScript on and loads the address passed in the urlH5 extra.
 */
package com.ym.fxy.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ym.fxy.R;

/**
 * Shows the credit page whose address comes in the extra "urlH5".
 */
public class CreditWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_webview);
        WebView webView = findViewById(R.id.credit_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("urlH5"));
    }
}
