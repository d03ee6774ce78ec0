/*
 * Shows a single WebView that opens the book index tab's page. The tab decides on every link, and
 * it is cleaned up when the activity ends.
 */
package cn.velvinor.maintab;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.velvinor.maintab.webtab.BookIndexTab;

/**
 * Shows the book index tab.
 */
public class MainTabActivity extends Activity {
    private BookIndexTab tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = new BookIndexTab(this);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the tab returns true, the WebView does not load the url itself.
                return tab.shouldOverrideUrlLoading(view, url);
            }
        });
        setContentView(webView);
        webView.loadUrl(tab.getIndexUrl());
    }

    @Override
    protected void onDestroy() {
        // The tab is released before the activity's own teardown.
        tab.destroy();
        super.onDestroy();
    }
}
