/*
 * Shows the About screen: the app version, the stored device serial number, the connected device's
 * name and logo, and links to the terms of service and privacy policy. initViews finds the views,
 * and onCreate fills in the version and SN and sets up the clicks. onResume picks the device name
 * and logo from the Bluetooth device name saved in CommonPreferenceUtil. Both policy links open
 * RoavVivaWebViewActivity with the address under the key uri and the page title under the key
 * title.
 */
package com.nortetia.roav.spectrum.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.common.utils.HttpUrls;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.SystemUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;
import com.nortetia.roav.spectrum.base.RoavVivaWebViewActivity;
import com.nortetia.roav.spectrum.util.VersionUtils;
import com.nortetia.roav.utils.storage.SPHelper;

public class AboutActivity extends BaseRoavVivaActivity {
    private final String EXTRA_URI = "uri";
    private final String EXTRA_TITLE = "title";
    ImageView backIv,deviceLogo;
    TextView deviceName,snVersion;
    TextView privacyPolicyTv, termsOfSerivceTv;
    protected TextView versionView;
    private CommonPreferenceUtil preferenceUtil;

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        versionView = (TextView) findViewById(R.id.tv_version);
        deviceLogo=(ImageView) findViewById(R.id.device_logo);
        snVersion=(TextView) findViewById(R.id.sn_version);
        backIv =(ImageView) findViewById(R.id.back_iv);
        deviceName=(TextView) findViewById(R.id.spectrum_name);
        termsOfSerivceTv = (TextView) findViewById(R.id.terms_of_serivce);
        privacyPolicyTv = (TextView) findViewById(R.id.privacy_policy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views found in initViews are used just below, so they must already be set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        preferenceUtil=CommonPreferenceUtil.getIntance(this);
        /*显示当前APK应用版本*/
        String version = SystemUtil.getVersionName(this);
        // A null or empty version name leaves the layout's own text in place instead of showing a
        // label with no number.
        if (!TextUtils.isEmpty(version)) {
            versionView.setText(getString(R.string.version) + " " + version);
        }
        /*显示设备SN和Logo*/
        SPHelper deviceHelper2 = DeviceSpUtil.getDeviceHelper(getApplicationContext());
        String fnsn = deviceHelper2.getString("f3_device_sn");
        boolean isValidSpectrumSn = VersionUtils.isValidSpectrumSn(0, fnsn);
        // The SN line is shown only when VersionUtils accepts the stored f3_device_sn. Its text is
        // set below in both cases.
        if (isValidSpectrumSn){
            snVersion.setVisibility(View.VISIBLE);
        } else {
            snVersion.setVisibility(View.GONE);
        }
        String sn = getString(R.string.sn);
        String spectrumSn = sn + " " + fnsn;
        snVersion.setText(spectrumSn);
        deviceLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        backIv .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        termsOfSerivceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, RoavVivaWebViewActivity.class);
                intent.putExtra(EXTRA_URI, HttpUrls.TERMS_OF_SERVICE);
                intent.putExtra(EXTRA_TITLE, getString(R.string.terms_of_serivce));
                startActivity(intent);
            }
        });
        privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, RoavVivaWebViewActivity.class);
                intent.putExtra(EXTRA_URI, HttpUrls.PRIVACY_POLICY);
                intent.putExtra(EXTRA_TITLE, getString(R.string.privacy_policy));
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Upper-casing first makes the prefix tests ignore case. For example, a stored name of
        // Roav Spectrum 2 becomes ROAV SPECTRUM 2 and takes the second branch. A name that matches
        // none of the three prefixes keeps the name and logo already shown. Running this in
        // onResume refreshes them each time the screen comes back to the front.
        String device = preferenceUtil.getBluetoothDeviceName().toUpperCase();
        if (device.startsWith("ROAV HALO")){
            deviceName.setText(getString(R.string.Roav_Halo_UP));
            deviceLogo.setImageResource(R.drawable.f3_w_updating);
        }else if (device.startsWith("ROAV SPECTRUM")){
            deviceName.setText(getString(R.string.Roav_Spectrum_UP));
            deviceLogo.setImageResource(R.drawable.f3_updating);
        }else if (device.startsWith("SPECTRUMLITE")){
            deviceName.setText(getString(R.string.Roav_Spectrum_lite));
            deviceLogo.setImageResource(R.drawable.f3_updating);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
