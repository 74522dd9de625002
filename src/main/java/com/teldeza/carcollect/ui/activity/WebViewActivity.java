/*
 * Shows one web page whose address and optional title come from the starting Intent's "url" and
 * "title" extras, with a back label that closes the screen. A custom WebViewClient stops the
 * WebView from following links and switches JavaScript on once a page has finished loading.
 */
package com.teldeza.carcollect.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldeza.carcollect.R;
import com.teldeza.carcollect.appmanager.AppManager;
import com.teldeza.carcollect.ui.BaseAppCompatActivity;
import com.teldeza.carcollect.view.Html5Webview;
import com.jaeger.library.StatusBarUtil;

public class WebViewActivity extends BaseAppCompatActivity {

    @BindView(R.id.tvLeft)
    TextView tvLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    Html5Webview webView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        StatusBarUtil.setTranslucentForImageView(this, 50, null);
        // Both extras are read as given; SettingActivity's help link passes a help page and its
        // title.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        webView.loadUrl(url);
        // With no title, tvTitle keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        tvLeft.setText("返回");
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fanhui), null, null, null);
        tvLeft.setCompoundDrawablePadding(10);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is closed through AppManager, not by calling finish directly.
                AppManager.getAppManager().finishActivity();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the navigation was handled; nothing else
                // loads the URL, so tapped links stay on the current page.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // JavaScript is switched on only once a page has finished loading, not before the
                // first load.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
            }
        });
    }
}
