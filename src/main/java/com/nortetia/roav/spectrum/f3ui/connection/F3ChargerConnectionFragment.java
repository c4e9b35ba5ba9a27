/*
 * Connection page that shows the stored remote device name and a button that toggles the BLE link
 * through an F3ConnectPresenter. The presenter is created in onViewCreated and released in
 * onDestroyView. It calls back through the F3ConnectView methods, which set the button text and
 * enabled state, the name's selected state, the animation code and the progress bar. If Bluetooth
 * is off, a tap first asks the system to enable it, and the toggle runs from onActivityResult only
 * when the user accepts.
 */
package com.nortetia.roav.spectrum.f3ui.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.nortetia.roav.bluetooth.BTManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.connection.ConnectionFailedTipActivity;
import com.nortetia.roav.spectrum.ui.view.DeviceAnimationView;
import com.nortetia.roav.utils.storage.SPHelper;

public class F3ChargerConnectionFragment extends HomeSubFragment implements F3ConnectView {

    /**
     * Only this request code together with RESULT_OK continues to switchConnect. Any other result
     * leaves the connection untouched.
     */
    private static final int REQUEST_BLUETOOTH = 10001;
    TextView mDeviceNameText;
    Button mConnectBtn;
    TextView mErrorTip;
    ProgressBar progressBar;
    DeviceAnimationView deviceAnimationView;

    private String deviceName;
    private Context mContext;
    private SPHelper spHelper;

    private F3ConnectPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the Bluetooth-enabled check and for the Activity test that decides the intent
        // flag.
        mContext = getContext();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_f3_connection;
    }

    @Override
    protected void initViews() {
        mDeviceNameText = (TextView) findViewById(R.id.charge_connection_device_name);
        mConnectBtn = (Button) findViewById(R.id.charge_connection_button);
        mErrorTip = (TextView) findViewById(R.id.charge_connection_error_tip);
        deviceAnimationView = (DeviceAnimationView) findViewById(R.id.deviceAnimationView);
        progressBar = (ProgressBar) findViewById(R.id.charge_connection_scan_progress);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including a restore from saved state.
        // The device name comes from the "f4-app" preferences file, under the key
        // remote_device_name.
        spHelper = SPHelper.get(getContext(), "f4-app");
        // A new presenter is made for each view and paired with onDestroy in onDestroyView, so
        // listener registrations do not pile up when the view is recreated.
        mPresenter = new F3ConnectPresenter(this);
        refreshDeviceName();
        initListener();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Re-reads the name, so a preference changed while the page was hidden shows on return.
        refreshDeviceName();
        deviceAnimationView.changeDeviceView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    private void refreshDeviceName() {
        deviceName = spHelper.getString("remote_device_name");

        mDeviceNameText.setText(deviceName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This releases the presenter's BLE listener and its EventBus registration.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (deviceAnimationView != null) {
            deviceAnimationView.stopAnim();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogs.d(TAG, "onActivityResult request" + requestCode + "result" + resultCode);
        if (requestCode == REQUEST_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            mPresenter.switchConnect();
        }
    }

    private void initListener() {
        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden on every tap, so an earlier failure message does not outlast a new
                // attempt.
                mErrorTip.setVisibility(View.INVISIBLE);

                if (!BTManager.getInstance(mContext).isBTEnable()) {
                    // This is the system enable-Bluetooth request. NEW_TASK is added only when the
                    // stored context is not an Activity.
                    Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    if (!(mContext instanceof Activity)) {
                        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The answer arrives in onActivityResult, which resumes the tap by calling
                    // switchConnect.
                    startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
                    Tracker.sendEvent("undetermined", "BluetoothSetting");
                } else {
                    mPresenter.switchConnect();
                }
            }
        });
    }

    @Override
    public void onConnectStateChange(int state) {
        mErrorTip.setVisibility(View.INVISIBLE);
        // 0 connected, 1 connecting, 2 disconnected, 3 disconnecting
        if (state == 0) {
            mConnectBtn.setText(R.string.disconnect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(1);
            progressBar.setVisibility(View.GONE);
        } else if (state == 2) {
            mConnectBtn.setText(R.string.connect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(false);
            deviceAnimationView.setConnectState(2);
            progressBar.setVisibility(View.GONE);
        } else if (state == 1) {
            mConnectBtn.setText(R.string.connecting);
            mConnectBtn.setEnabled(false);
            mDeviceNameText.setSelected(false);
            deviceAnimationView.setConnectState(3);
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            mConnectBtn.setText(R.string.disconnecting);
            mConnectBtn.setEnabled(false);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(2);
            progressBar.setVisibility(View.VISIBLE);
        }
        // The name is re-read after every state change, including unmatched states.
        refreshDeviceName();
    }

    /**
     * The presenter calls this from onServiceConnected. Unlike onConnectStateChange, it never
     * touches the error tip or the progress bar.
     */
    @Override
    public void changeAnimateView(int state) {
        // Only state 0 changes the UI. It maps to animation code 1, as onConnectStateChange does.
        if (state == 0) {
            mConnectBtn.setText(R.string.disconnect);
            mConnectBtn.setEnabled(true);
            mDeviceNameText.setSelected(true);
            deviceAnimationView.setConnectState(1);
        }
    }

    @Override
    public void onConnectFailed() {
        // manual connect failed
        mErrorTip.setText(R.string.connect_fail);
        // The presenter calls this instead of onConnectStateChange(2) for a failed manual attempt.
        // It adds the visible fail tip to the disconnected look.
        mErrorTip.setVisibility(View.VISIBLE);
        mConnectBtn.setText(R.string.connect);
        mConnectBtn.setEnabled(true);
        mDeviceNameText.setSelected(false);
        deviceAnimationView.setConnectState(2);
    }

    @Override
    public void showConnectFailedTips() {
        // The presenter calls this from the second consecutive failed manual attempt onward.
        getActivity().startActivity(new Intent(getActivity(), ConnectionFailedTipActivity.class));
    }

    @Override
    public void onLedSwitch() {
        // Redraws the device view when the presenter receives LedStateSwitchVoFromSetting.
        deviceAnimationView.changeDeviceView();
    }
}
