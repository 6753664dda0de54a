/*
 * Reads the "title" and "url" extras, inflates act_webview and wires its back button to finish the
 * activity. Links are then followed inside the same WebView. The title field is also what
 * getPageName returns, so it is null until onCreate has read the extra.
 */
package com.fenbenia.hundredthousandplus.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenbenia.hundredthousandplus.R;

/**
 * The common title bar, showing the extra "title", over a WebView showing the extra "url".
 */
public class WebViewActivity extends BaseCompatActivity {

    private String title;

    @Override
    String getPageName() {
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the extra is absent; the title bar then shows empty text and getPageName returns
        // null.
        title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setContentView(R.layout.act_webview);
        findViewById(R.id.common_titlebar_layoutback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.common_titlebar_tvtitle)).setText(title);

        WebView webView = (WebView) findViewById(R.id.act_webview_wv);
        // Loading the URL and returning true keeps every followed link in this WebView instead of
        // handing it to another app such as a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode zooms desktop-width pages out to fit the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With no url extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
