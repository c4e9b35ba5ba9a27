/*
 * Shows an available update described by the OtaUpdateInfo passed under "UPDATE_INFO": version
 * name, change log and file size, with buttons to update now or later. Updating requires that
 * extra, a connected Bluetooth link and both external storage permissions; when both are granted,
 * the same info is passed to OTAUpdateActivity and this screen is closed. Denials are tracked
 * through a file-permission flag in CommonPreferenceUtil, which decides when the dialog pointing
 * to permission settings appears.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.UiUtils;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class CheckVersionActivity extends BaseAppCompatActivity {

    private TextView updateTv;
    private TextView anotherTimeTv;
    private OtaUpdateInfo otaUpdateInfo;

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing parcelable leaves otaUpdateInfo null, which keeps the texts unfilled and the
        // update button inert.
        otaUpdateInfo = extras.getParcelable("UPDATE_INFO");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_check_version;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        TextView versionTv = (TextView) findViewById(R.id.tv_version);
        TextView fileSizeTv = (TextView) findViewById(R.id.tv_file_size);
        TextView updateInfoTv = (TextView) findViewById(R.id.tv_update_info);
        updateTv = (TextView) findViewById(R.id.tv_btn);
        anotherTimeTv = (TextView) findViewById(R.id.tv_another_time);
        if (otaUpdateInfo != null) {
            versionTv.setText(otaUpdateInfo.getVersionName());
            updateInfoTv.setText(otaUpdateInfo.getChangeLog());
            // The size is appended as given after the localized label.
            fileSizeTv.setText(getString(R.string.f3_file_size) + otaUpdateInfo.getFileSize());
        }
        initViewListener();
    }

    private void initViewListener() {
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otaUpdateInfo != null) {
                    // The connection check comes before the permission request, so with no link
                    // only a toast appears and no permission dialog is shown.
                    if (!BluetoothTransferUtils.getInstance(mContext).isConnected()) {
                        ToastUtils.showShortToast(R.string.f3_no_connect_hint);
                        return;
                    }
                    final RxPermissions rxPermissions = new RxPermissions(CheckVersionActivity.this);
                    // A one-element array gives the anonymous consumer a mutable flag while the
                    // captured variable stays final; it is shared by all emissions of this
                    // request, and a new one is made on each click.
                    final boolean[] denialHandled = new boolean[1];
                    // requestEach emits a separate Permission result for each of the two storage
                    // permissions, so accept runs once per permission until one moves on.
                    rxPermissions
                            .requestEach("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                            .subscribe(new Consumer<Permission>() {
                                @Override
                                public void accept(Permission permission) throws Exception {
                                    // The first granted answer has already moved on and finished this screen.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (permission.granted) {
                                        // One grant alone is not enough: until both storage
                                        // permissions are granted this emission returns, and a
                                        // later one must move on.
                                        if (!rxPermissions.isGranted("android.permission.READ_EXTERNAL_STORAGE")
                                                || !rxPermissions.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                            return;
                                        }
                                        // 用户已经同意该权限
                                        CommonPreferenceUtil.getIntance(mContext).setFilePermission(false);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("UPDATE_INFO", otaUpdateInfo);
                                        // The update info is forwarded under the same key, and
                                        // this screen is finished.
                                        readyGoThenKill(OTAUpdateActivity.class, bundle);
                                    } else if (denialHandled[0]) {
                                        return;
                                    } else if (!permission.shouldShowRequestPermissionRationale) {
                                        // Only the first denial answer of this request counts.
                                        denialHandled[0] = true;
                                        if (CommonPreferenceUtil.getIntance(mContext).isFilePermission()) {
                                            showNeedSDCard();
                                        }
                                        CommonPreferenceUtil.getIntance(mContext).setFilePermission(true);
                                    } else {
                                        denialHandled[0] = true;
                                        CommonPreferenceUtil.getIntance(mContext).setFilePermission(false);
                                    }
                                }
                            });
                }
            }
        });
        anotherTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later just closes the screen; nothing is stored.
                finish();
            }
        });
    }

    private void showNeedSDCard() {
        UiUtils.showGoPermissionSettingDialog(this, getString(R.string.sd_card_permission_need), getString(R.string.update_device_setting_alert_content));
    }


    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 2) {
            BluetoothState state = (BluetoothState) eventCenter.getData();
            if (state != null && state.getState() == 0) {
            }
        }
    }

    private void updateFailed() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("UPDATE_INFO", otaUpdateInfo);
        readyGoThenKill(UpdateFailedActivity.class, bundle);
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
