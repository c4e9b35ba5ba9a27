/*
 * Loads a URL into a JavaScript-enabled WebView under a TitleView, built through the base
 * activity's getLayout and initData hooks. launch passes the title and URL as intent extras. A
 * subclass can put its own extras into the intent before calling super.initData. When no title was
 * given, the page's own title fills the bar after loading. Both the title bar's left side and the
 * back key step back through the page history before closing.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.base.BaseRoavVivaActivity;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;

/**
 * Shows one web page (chat, help, terms, privacy, a campaign) under a title bar whose left side
 * goes back, first through the page's history.
 */
public class BaseWebViewActivity extends BaseRoavVivaActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    protected TitleView titleView;
    protected WebView webView;

    /**
     * A null title shows the page's own title once it has loaded.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // A non-Activity context cannot start an activity without a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.f3_activity_base_web_view;
    }

    @Override
    protected void initData() {
        titleView = findViewById(R.id.title_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page load, not just the first. It fills the title only
                // while the title is still empty, so a title from the intent or from an earlier
                // page stays.
                if (TextUtils.isEmpty(titleView.titleTv.getText()) && view.getTitle() != null) {
                    titleView.setTitleText(view.getTitle());
                }
            }
        });
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                // This goes through onBackPressed rather than finish, so the arrow also steps back
                // through the page history.
                onBackPressed();
            }

            @Override
            public void onCenterViewClick(View view) {
            }

            @Override
            public void onRightViewClick(View view) {
            }
        });
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Only null is skipped here. An empty title is still passed to setTitleText.
        if (title != null) {
            titleView.setTitleText(title);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }
}
