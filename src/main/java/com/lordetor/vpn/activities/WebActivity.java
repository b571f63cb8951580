package com.lordetor.vpn.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordetor.vpn.R;

/**
 * Shows the page of the "url" extra (FAQ answers, user notice, membership rules).
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initToolbar();
        initView();
    }

    @Override
    public void initToolbar() {
        // Set before super.initToolbar, which uses it. No title is set here.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        super.initToolbar();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The only page loaded is the one named by the caller's "url" extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
