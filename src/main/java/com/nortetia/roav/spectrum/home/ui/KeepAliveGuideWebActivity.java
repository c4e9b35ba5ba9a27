/*
 * Shows the keep-alive guide web page and turns link taps on it into calls to
 * KeepAliveManager.optimize, with the page's index query parameter read as an int.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.qc.app.common.config.AppConfig;
import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.keepalive.KeepAliveManager;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.utils.string.StringUtils;

public class KeepAliveGuideWebActivity extends RoavVivaWebViewActivity {

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
        AppLogs.i("intercept url: " + url);
        Uri uri = Uri.parse(url);
        String param = uri.getQueryParameter("index");
        int index = StringUtils.parseInt(param,0);
        KeepAliveManager.getInstance().optimize(index);
        return true;
    }

    @Override
    protected String getUrl() {
        return AppConfig.DOMAIN_ROAV + "static/f1keepalive" + KeepAliveManager.getInstance().webPath();
    }
}
