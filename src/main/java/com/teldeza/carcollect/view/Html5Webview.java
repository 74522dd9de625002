/*
 * Each of the three constructors hands its arguments to WebView and then calls init, so every
 * instance gets the same settings whether it is built in code or inflated from a layout.
 */
package com.teldeza.carcollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 帮助页用的 WebView：打开 H5 页面需要的 DOM 存储、缩放适配和混合内容；
 * JavaScript 由 WebViewActivity 在页面加载完后打开。
 */
public class Html5Webview extends WebView {

    public Html5Webview(Context context) {
        super(context);
        init();
    }

    public Html5Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Html5Webview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // A wide viewport together with overview mode lays the page out at its own viewport width
        // and then scales it down to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        // LOAD_DEFAULT lets HTTP cache headers decide whether the cache or the network is used.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        setWebChromeClient(new WebChromeClient());
    }
}
