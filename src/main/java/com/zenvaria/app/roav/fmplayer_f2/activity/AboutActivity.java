/*
 * Shows the app's version, the device serial number and links to the terms of service and privacy
 * policy. The stored serial is read once from PreferenceUtil when the views are set up. The back
 * arrow in the title view closes the screen, and each policy link opens a web page screen.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

public class AboutActivity extends BaseAppCompatActivity {

    private ImageView deviceLogo;
    private TitleView titleView;
    private TextView termOfServiceTv;
    private TextView privacyPolicyTv;

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_about;
    }

    @Override
    protected void initViewsAndEvents() {
        TextView snTv = findViewById(R.id.sn_tv);
        deviceLogo = findViewById(R.id.ic_launcher);
        titleView = findViewById(R.id.title_view);
        TextView wareInfoTv = findViewById(R.id.tv_ware_info);
        termOfServiceTv = findViewById(R.id.term_of_service);
        privacyPolicyTv = findViewById(R.id.privacy_policy);

        // getVersion is looked up from the package manager each time this screen is set up.
        wareInfoTv.setText(getVersion());
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        String sn = preferenceUtil.getDeviceSn();
        // A missing or empty stored serial is replaced by a fixed built-in serial, so the label is
        // never left without a value.
        if (sn == null || sn.equals("")) {
            sn = "R5111CB024";
        }
        // The localized label and the serial are joined with no separator, so any spacing must
        // come from the string resource.
        snTv.setText(getString(R.string.f2_sn) + sn);
        initListener();
    }



    /**
     * Returns "V " followed by the package's versionName, so versionName "2.1.0" becomes "V
     * 2.1.0". If the app's own package can't be found, the catch leaves the unprefixed "0".
     */
    private String getVersion()
    {
        String version = "0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
            version = "V "+info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private void initListener() {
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

        // Both links open the same web view screen with a localized title and a fixed address
        // taken from HttpUrls.
        termOfServiceTv.setOnClickListener(v ->
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.terms_of_serivce), HttpUrls.TERMS_OF_SERVICE));
        privacyPolicyTv.setOnClickListener(v ->
                BaseWebViewActivity.launch(v.getContext(), getString(R.string.privacy_policy), HttpUrls.PRIVACY_POLICY));

        deviceLogo.setOnClickListener(v -> {
        });
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {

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
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }


    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
