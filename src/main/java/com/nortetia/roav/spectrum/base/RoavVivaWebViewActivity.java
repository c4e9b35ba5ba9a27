package com.nortetia.roav.spectrum.base;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qc.app.common.config.AppConfig;
import com.nortetia.roav.spectrum.R;

/**
 * Shows one web page: the address and title come in the extras "uri" and "title", or from a
 * subclass through getUrl(); a subclass may take over the page's links.
 */
public class RoavVivaWebViewActivity extends BaseRoavVivaActivity {
    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_TITLE = "title";

    protected WebView webView;

    public static void startActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, RoavVivaWebViewActivity.class);
        intent.putExtra(EXTRA_URI, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    public static void startChatWithRoav(Activity activity) {
        startActivity(activity, AppConfig.getChatUrl(activity.getApplicationContext(), "F1_"),
                activity.getString(R.string.chat_with_roav));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_roav_viva_web_view;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onShouldOverrideUrlLoading(view, url);
            }
        });
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String url = getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The page to show; by default the "uri" extra.
     */
    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_URI);
    }

    /**
     * Whether a link of the page is taken over instead of loaded in the view.
     */
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
