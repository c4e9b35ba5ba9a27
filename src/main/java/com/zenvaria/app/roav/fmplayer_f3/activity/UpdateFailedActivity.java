/*
 * Offers a retry after a failed OTA update, using the update info and a mismatch code passed in
 * the extras. On every resume it tries to reconnect to the device whose MAC address is stored in
 * CommonPreferenceUtil, if none is connected. Try again needs network access first. If Bluetooth
 * is not connected, mismatch code 2 triggers another connection attempt with a progress dialog,
 * and any other code shows a hint. If Bluetooth is connected, the same update info goes to
 * OTAUpdateActivity. Handler message 113 is the dialog timeout shared by the click handler, the
 * back press and the Bluetooth event callback.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.utils.ProcessingDialog;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ToastUtils;

public class UpdateFailedActivity extends BaseAppCompatActivity {

    private TextView tryAgainTv;
    private TextView tryLaterTv;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private ProcessingDialog processingDialog;

    private OtaUpdateInfo updateInfo;
    private int errorFmMismatch;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The keys must match the ones the opening screen used; a missing mismatch extra reads as
        // 0 from the Bundle.
        updateInfo = extras.getParcelable("UPDATE_INFO");
        errorFmMismatch = extras.getInt("ERROR_FW_MISMATCH");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_update_failed;
    }

    @Override
    protected void initViewsAndEvents() {

        tryAgainTv = findViewById(R.id.tv_try_again);
        tryLaterTv = findViewById(R.id.tv_try_later);
        // The dialog is created once here and reused by every retry.
        processingDialog = new ProcessingDialog(this, false);


        bluetoothTransferUtils = BluetoothTransferUtils.getInstance(this);

        initViewListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the reconnection attempt repeats every time the
        // activity resumes.
        doConnect();
    }

    private void doConnect() {
        CommonPreferenceUtil preferenceUtil = CommonPreferenceUtil.getIntance(this);
        // Any exception, such as one from an invalid stored address, is only printed, and the
        // screen stays unconnected.
        try {
            if (!bluetoothTransferUtils.isConnected()) {
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(preferenceUtil.getMacAddress());

                // When the device manager is null, no connection is attempted.
                if (bluetoothTransferUtils.getBluetoothDeviceManager() != null)
                    bluetoothTransferUtils.getBluetoothDeviceManager().connect(bluetoothDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewListener() {

        tryAgainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network check comes first, so without a network neither a reconnection nor
                // the OTA screen is started.
                if (!NetUtils.isNetworkConnected(v.getContext())){
                    ToastUtils.showShortToast(R.string.f3_check_your_network);
                }else if (!BluetoothTransferUtils.getInstance(UpdateFailedActivity.this).isConnected()) {
                    // Only code 2 retries the connection; any other value, including the default
                    // 0, only shows the not-connected hint.
                    if (errorFmMismatch == 2) {
                        doConnect();

                        if (processingDialog != null) {
                            processingDialog.show();
                        }

                        if (handler != null) {
                            // Message 113 dismisses the progress dialog after 6 seconds. A
                            // BluetoothState event with state 1 dismisses it before that.
                            handler.sendEmptyMessageDelayed(113, 6000);
                        }
                    } else {
                        ToastUtils.showShortToast(R.string.f3_no_connect_hint);
                    }
                } else {
                    // The update info received in the extras is passed on unchanged under the same
                    // key.
                    Bundle bundle = new Bundle();

                    bundle.putParcelable("UPDATE_INFO", updateInfo);
                    readyGoThenKill(OTAUpdateActivity.class, bundle);
                }
            }
        });
        tryLaterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (handler != null) {
            // Drops a pending timeout so that message 113 is not handled after the user has left.
            handler.removeMessages(113);
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 113:
                    if (processingDialog != null)
                        processingDialog.dismiss();
                    break;
            }
        }
    };


    @Override
    protected void onEventComming(EventCenter eventCenter) {

        // Only event code 2 is handled, and its data is cast to BluetoothState; other codes are
        // ignored.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState event = (BluetoothState) eventCenter.getData();

            // Any other state leaves both the dialog and its pending timeout in place.
            if (event.getState() == 1) {
                if (handler != null) {
                    handler.removeMessages(113);
                }
                // The timeout removed above was the only thing that closed the dialog.
                if (processingDialog != null) {
                    processingDialog.dismiss();
                }
            }


        }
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
        // True so that onEventComming receives the EventCenter events that close the dialog.
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        // Used together with the true value from toggleOverridePendingTransition.
        return TransitionMode.FADE;
    }


}
