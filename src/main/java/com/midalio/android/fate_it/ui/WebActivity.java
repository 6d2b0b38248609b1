/*
 * Hosts one WebView whose URL comes from getUrl, which subclasses override; the page's title, once
 * received, fills the header. Back walks the page history before leaving the screen.
 */
package com.midalio.android.fate_it.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.midalio.android.fate_it.ui.base.BaseActivity;
import com.ralrarix.xl.R;

/** Shows the web page of the "url" extra, with the page's title above it. */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.act_web;
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        TextView title = findViewById(R.id.web_title);
        webView = findViewById(R.id.web_view);
        // JavaScript is on for every page this screen or its subclasses load.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // Called as the page reports its title; the header keeps the last one.
                title.setText(text);
            }
        });
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    /** A page of the app's server: the API base setting (as ApiClient reads it) followed by path. */
    protected String serverPage(String path) {
        // A system property named api.base takes precedence; otherwise the string resource is
        // used.
        String base = System.getProperty("api.base", getString(R.string.api_base));
        // Exactly one slash joins the two: base "b" or "b/" with path "web/skilled" both give
        // "b/web/skilled".
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
