/*
 * Offers a retry after a failed update. The OtaUpdateInfo and a mismatch code arrive in the
 * bundle, and try-again forwards the same info to OTAUpdateActivity when the Bluetooth link is up.
 * With no link and code 2, it reconnects to the MAC address saved in CommonPreferenceUtil, shows a
 * progress dialog and schedules message 113 six seconds later to close it. A Bluetooth state event
 * with state 1 cancels that message and closes the dialog earlier. doConnect also runs on every
 * onResume, and leaving via back or try-later removes any pending message.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.ProcessingDialog;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;

/**
 * 升级失败的提示页
 */
public class UpdateFailedActivity extends BaseAppCompatActivity {

    private TextView tryAgainTv;
    private TextView tryLaterTv;
    private OtaUpdateInfo updateInfo;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private ProcessingDialog processingDialog;
    private int errorFmMismatch;

    @Override
    protected void getBundleExtras(Bundle extras) {
        updateInfo = extras.getParcelable("UPDATE_INFO");
        // getInt returns 0 for a missing key, so only a caller that passes 2 enables the reconnect
        // path on try-again.
        errorFmMismatch = extras.getInt("ERROR_FW_MISMATCH");
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_update_failed;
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
        // Event bus binding is what lets onEventComming receive the Bluetooth state events used to
        // end the reconnect wait.
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }

    @Override
    protected void initViewsAndEvents() {
        tryAgainTv = (TextView) findViewById(R.id.tv_try_again);
        tryLaterTv = (TextView) findViewById(R.id.tv_try_later);
        processingDialog = new ProcessingDialog(this, false);
        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);
        initViewListener();

    }

    /**
     * Acts only when not already connected, building the remote device from the stored MAC in
     * upper case. Any exception, such as a missing or malformed address, is printed and otherwise
     * ignored, so callers never see a failure.
     */
    private void doConnect() {
        CommonPreferenceUtil preferenceUtil = CommonPreferenceUtil.getIntance(UpdateFailedActivity.this);
        try {
            if (!bluetoothTransferUtils.isConnected()) {
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(preferenceUtil
                        .getMacAddress().toUpperCase());
                if (bluetoothTransferUtils.getBluetoothDeviceManager() != null) {
                    bluetoothTransferUtils.getBluetoothDeviceManager().connect(bluetoothDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewListener() {
        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network only a toast is shown, even if the Bluetooth link is up.
                if (!NetUtils.isNetworkConnected(view.getContext())) {
                    ToastUtils.showShortToast(R.string.f2_check_your_network);
                } else {
                    if (!bluetoothTransferUtils.isConnected()) {
                        if (errorFmMismatch == 2) {
                            doConnect();
                            if (processingDialog != null) {
                                processingDialog.show();
                            }
                            if (handler != null) {
                                // Sets a 6000 ms ceiling on the progress dialog: if no connected
                                // event removes message 113 first, the handler dismisses the
                                // dialog when it fires.
                                handler.sendEmptyMessageDelayed(113, 6000);
                            }
                        } else {
                            ToastUtils.showShortToast(R.string.f2_no_connect_hint);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        // The OtaUpdateInfo received in getBundleExtras is passed on unchanged,
                        // under the same UPDATE_INFO key.
                        bundle.putParcelable("UPDATE_INFO", updateInfo);
                        readyGoThenKill(OTAUpdateActivity.class, bundle);
                    }
                }
            }
        });
        tryLaterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (handler != null) {
            handler.removeMessages(113);
        }
    }

    /**
     * Message 113 is the only code acted on; it closes the reconnect progress dialog when the
     * timeout expires.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 113:

                    if (processingDialog != null) {
                        processingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Event code 2 with state 1 removes the pending 113 timeout and closes the progress dialog.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState.getState() == 1) {
                if (handler != null) {
                    handler.removeMessages(113);
                }
                if (processingDialog != null && processingDialog.isShowing()) {
                    processingDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground attempts a reconnect, so a connection may already be
        // under way when try-again is tapped.
        doConnect();
    }
}
