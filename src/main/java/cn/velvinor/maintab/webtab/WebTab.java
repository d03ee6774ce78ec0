/*
 * Lets the hosting activity hand link decisions and teardown to a tab.
 */
package cn.velvinor.maintab.webtab;

import android.webkit.WebView;

/**
 * A tab shown in a WebView.
 */
public interface WebTab {
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void destroy();
}
