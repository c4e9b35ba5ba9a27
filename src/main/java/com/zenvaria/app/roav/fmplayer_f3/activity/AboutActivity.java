/*
 * Shows the About screen: the app version from the package manager, the device serial from
 * preferences, and links that open the terms of service and privacy policy in BaseWebViewActivity.
 * initViewsAndEvents finds every view, fills the two text fields, then calls initListener, which
 * needs those views already assigned; the title bar's left button closes the screen.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class AboutActivity extends BaseAppCompatActivity {

    private TextView snTv;
    private ImageView deviceLogo;
    private TitleView titleView;
    private TextView wareInfoTv;
    private TextView termOfServiceTv, privacyPolicyTv;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        // No event bus binding is requested, and onEventComming below ignores events.
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_about;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    /**
     * Views must be looked up before the text is set and before initListener attaches click
     * handlers, or those calls would hit null fields.
     */
    @Override
    protected void initViewsAndEvents() {
        snTv = (TextView) findViewById(R.id.sn_tv);
        deviceLogo = (ImageView) findViewById(R.id.ic_launcher);
        titleView = (TitleView) findViewById(R.id.title_view);
        wareInfoTv = (TextView) findViewById(R.id.tv_ware_info);
        termOfServiceTv = (TextView) findViewById(R.id.term_of_service);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy_policy);
        wareInfoTv.setText(getVersion());
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        String sn = preferenceUtil.getDeviceSn();
        // A null or empty stored serial is replaced by a fixed serial string, so the label always
        // shows some value after the localized prefix.
        if (sn == null || sn.equals("")) {
            sn = "R5132CB024";
        }
        snTv.setText(getString(R.string.f3_sn) + sn);
        initListener();

    }

    /**
     * Returns "V " plus the package's versionName, e.g. versionName 2.1 gives "V 2.1"; if the
     * package lookup throws NameNotFoundException the exception is swallowed and "0" is returned.
     */
    private String getVersion() {
        String version = "0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            version = "V " + info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private void initListener() {
        // Only the left title button acts; center and right clicks are ignored.
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterViewClick(View centerView) {

            }

            @Override
            public void onRightViewClick(View rightView) {

            }
        });
        termOfServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link passes its localized title and a fixed URL from HttpUrls, using the
                // clicked view's context to start the web screen.
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.terms_of_serivce), HttpUrls.TERMS_OF_SERVICE);
            }
        });
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.privacy_policy), HttpUrls.PRIVACY_POLICY);
            }
        });
        deviceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }
}
