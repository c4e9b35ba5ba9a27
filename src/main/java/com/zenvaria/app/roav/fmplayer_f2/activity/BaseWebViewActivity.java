/*
 * Opens a URL in a JavaScript-enabled WebView under a TitleView. launch packs the title and URL
 * into the intent, and onCreate reads them back through getPageTitle and getUrl, which subclasses
 * override to supply fixed values instead. The back key walks the page history before closing,
 * while the title bar's arrow closes at once.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;

/**
 * A web page inside the app (feedback chat, terms, privacy, store page, help) under a title bar
 * whose left arrow closes it.
 */
public class BaseWebViewActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    protected WebView webView;

    /**
     * A null title leaves the title bar empty.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task, or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2_activity_base_web_view);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        String title = getPageTitle();
        // An empty string is treated the same as null, and the layout's own title text is left in
        // place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitleText(title);
        }
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View v) {
                finish();
            }

            @Override
            public void onRightViewClick(View v) {
            }

            @Override
            public void onCenterViewClick(View v) {
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getUrl();
        // With no URL the view stays blank and nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Both hooks are read once in onCreate, so overriding them lets a subclass ignore the intent
     * extras entirely.
     */
    protected String getPageTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the view and closes the activity only
        // from the first page. The left arrow calls finish directly, so it skips this history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
