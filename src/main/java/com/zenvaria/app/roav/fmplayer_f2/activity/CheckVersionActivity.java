/*
 * Shows a device firmware update offer (version, file size and change log) taken from the
 * OtaUpdateInfo passed in under "UPDATE_INFO". Tapping update requires a Bluetooth connection and
 * both storage read and write permissions, then passes the same info on to OTAUpdateActivity and
 * closes this screen. A stored file-permission flag in CommonPreferenceUtil tracks earlier denials
 * so the settings dialog shows only on a repeated one. This screen binds to the event bus and
 * looks at Bluetooth state events.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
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

    /**
     * Null when the extra is missing. The text views then keep their layout defaults and the
     * update button does nothing.
     */
    private OtaUpdateInfo otaUpdateInfo;

    @Override
    protected void getBundleExtras(Bundle extras) {
        otaUpdateInfo = extras.getParcelable("UPDATE_INFO");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_check_version;
    }

    @Override
    protected void initViewsAndEvents() {
        TextView versionTv = findViewById(R.id.tv_version);
        TextView fileSizeTv = findViewById(R.id.tv_file_size);
        TextView updateInfoTv = findViewById(R.id.tv_update_info);
        updateTv = findViewById(R.id.tv_btn);
        anotherTimeTv = findViewById(R.id.tv_another_time);

        if (otaUpdateInfo != null) {
            versionTv.setText(otaUpdateInfo.getVersionName());
            updateInfoTv.setText(otaUpdateInfo.getChangeLog());
            // The localized label and the size are joined with no separator.
            fileSizeTv.setText(getString(R.string.f2_file_size) + otaUpdateInfo.getFileSize());
        }

        initViewListener();
    }

    private void initViewListener() {
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otaUpdateInfo != null) {
                    // When not connected only a toast is shown, and no permission request is made.
                    if (!BluetoothTransferUtils.getInstance(mContext).isConnected()) {
                        ToastUtils.showShortToast(R.string.f2_no_connect_hint);
                    } else {
                        final RxPermissions rxPermissions = new RxPermissions(CheckVersionActivity.this);
                        // A one-element array lets the anonymous consumer change a flag across its
                        // calls, so the denial handling runs at most once per tap even when both
                        // permissions are denied.
                        final boolean[] denialHandled = new boolean[1];
                        // requestEach emits one Permission per requested permission, so accept can
                        // run once for each of the two until one moves on.
                        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        // The first granted answer has already moved on and finished this screen.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        if (permission.granted) {
                                            // One granted answer is not enough, since both
                                            // permissions must be held. If READ is granted but
                                            // WRITE is denied, the first emission returns here and
                                            // the second goes to the denial branch.
                                            if (!rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    || !rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                return;
                                            }
                                            // A full grant clears the flag recorded by earlier
                                            // denials.
                                            CommonPreferenceUtil.getIntance(mContext).setFilePermission(false);
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("UPDATE_INFO", otaUpdateInfo);
                                            readyGoThenKill(OTAUpdateActivity.class, bundle);
                                        } else {
                                            // This permission is denied
                                            if (denialHandled[0]) {
                                                return;
                                            }
                                            denialHandled[0] = true;
                                            // When no rationale should be shown, the first such
                                            // denial only sets the flag, and a later one, with the
                                            // flag already set, opens the settings dialog. A
                                            // denial that still allows a rationale resets the
                                            // flag.
                                            if (!permission.shouldShowRequestPermissionRationale) {
                                                if (CommonPreferenceUtil.getIntance(mContext).isFilePermission()) {
                                                    showNeedSDCard();
                                                }
                                                CommonPreferenceUtil.getIntance(mContext).setFilePermission(true);
                                            } else {
                                                CommonPreferenceUtil.getIntance(mContext).setFilePermission(false);
                                            }
                                        }
                                    }
                                });
                    }

                }
            }
        });

        // Declining just closes the screen, without starting an update.
        anotherTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void showNeedSDCard() {
        // Opens the shared settings dialog with storage-permission wording.
        UiUtils.showGoPermissionSettingDialog(this, getString(R.string.sd_card_permission_need), getString(R.string.update_device_setting_alert_content));
    }


    @Override
    protected void onEventComming(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState != null) {
                if (bluetoothState.getState() == 0) {

                }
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
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returns true, unlike the other screens shown, and onEventComming is the only event
        // handler among them with a body.
        return true;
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
