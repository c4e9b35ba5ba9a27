/*
 * Drives the connect screen: a ProgressButton starts a Bluetooth connection through
 * ConnectDevicePresenter. The presenter then calls this fragment's ConnectDeviceView methods to
 * switch between the connecting, failed and connected layouts. If Bluetooth is off, a tap first
 * asks the system to enable it, and the connection starts in onActivityResult once the user
 * agrees. Each attempt queues a delayed handler message that checks BluetoothTransferUtils and
 * ends the button animation as success or failure. Connect and disconnect bus events can end it
 * sooner. The presenter is attached in initViewData, re-attached when the page becomes visible,
 * and detached in onDestroyView after pending messages are removed.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.presenter.ConnectDevicePresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f3.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f3.widget.ProgressButton;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;

import org.greenrobot.eventbus.EventBus;

public class ReadyConnectFragment extends BaseLazyFragment implements ConnectDeviceView {
    /**
     * Request code that matches the enable-Bluetooth result in onActivityResult to the request
     * made in the click listener.
     */
    private static final int REQUEST_BLUETOOTH = 10001;
    private ProgressButton connectDeviceBtn;//连接设备按钮
    private TextView connectingTv;//正在连接文本
    private TextView connectFailTv;//连接失败文本
    private TextView deviceNameTv;
    private DrawableCenterTextView hasConnectedTv;
    private ConnectDevicePresenter presenter;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils.getInstance(ContextUtils.getInstance().getContext());
            if (!bluetoothTransferUtils.isConnected()) {
                presenter.stopProgressButtonAnim(false);//连接失败
            } else {
                presenter.stopProgressButtonAnim(true);//连接成功
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_frag_ready_connect;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Code 2 carries a BluetoothState, where state 1 is treated as connected and 0 as
        // disconnected. Either case acts only when the presenter's connected name, upper-cased,
        // starts with the expected device prefix, so other Bluetooth devices leave this screen
        // alone.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            if (bluetoothState.getState() == 1) {//连接成功
                if (presenter != null) {
                    if (presenter.getConnectedName().toUpperCase().startsWith("ROAV F3")) {
                        presenter.stopProgressButtonAnim(true);
                    }
                }
            } else if (bluetoothState.getState() == 0) {//连接断开
                if (presenter != null) {
                    if (presenter.getConnectedName().toUpperCase().startsWith("ROAV F3")) {
                        BLEConnManager.getInstance().getRoavBLEService().getConnectState();
                        Log.e("我要初始化", "连接断开了");
                        Log.e("我要初始化", "状态：" + BLEConnManager.getInstance().getRoavBLEService().getConnectState());
                        // Returns the button and texts to the disconnected state.
                        presenter.initDisconnectedButtonState();
                    }
                }

            }
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        connectDeviceBtn = (ProgressButton) findViewById(R.id.connect_device_pb);
        connectingTv = (TextView) findViewById(R.id.connecting_tv);
        connectFailTv = (TextView) findViewById(R.id.connect_fail_tv);
        deviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        hasConnectedTv = (DrawableCenterTextView) findViewById(R.id.tv_has_connected);
        initViewData();
    }

    private void initViewData() {
        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        presenter = new ConnectDevicePresenter(mContext);
        presenter.attachView(this);
        // The first layout comes from the current connection state, before any click listener
        // exists.
        if (presenter.isConnected()) {
            //已经连接了设备
            presenter.stopProgressButtonAnim(true);
        } else {
            presenter.initDisconnectedButtonState();
        }
        deviceNameTv.setText(commonPreferenceUtil.getBluetoothDeviceName());
        // Sets the button's label in advance for the connecting animation.
        connectDeviceBtn.setButtonText(getString(R.string.f3_connecting_device));
        initViewListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the user accepted the enable request; a refusal leaves the screen as it
        // was.
        if (requestCode == REQUEST_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.doConnect();
                Message m = mHandler.obtainMessage();
                // If the presenter already reports connected right after doConnect, the check runs
                // after 3000 ms, otherwise after 17000 ms. A matching bus event can end the
                // animation before either check.
                long delayTime = 17 * 1000;//最长17s后检查连接状态
                if (presenter.isConnected()) {
                    delayTime = 3 * 1000;//已经连上的情况，3s后检查连接状态
                }
                mHandler.sendMessageDelayed(m, delayTime);
            }
        }
    }

    private void initViewListener() {
        connectDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Bluetooth is off, nothing connects here; the attempt continues in
                // onActivityResult.
                if (!BluetoothUtil.isBluetoothEnable()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
                } else {
                    presenter.doConnect();
                    Message m = mHandler.obtainMessage();
                    long delayTime = 17 * 1000;//最长17s后检查连接状态
                    if (presenter.isConnected()) {
                        delayTime = 3 * 1000;//已经连上的情况，3s后检查连接状态
                    }
                    mHandler.sendMessageDelayed(m, delayTime);
                }
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
        // Re-attaches the view if the presenter was detached while the page was hidden.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onConnectSuccess() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.VISIBLE);
        connectDeviceBtn.setVisibility(View.GONE);
        // Posts event code 1 on the default EventBus after a successful connect.
        EventBus.getDefault().post(new EventCenter(1));
    }

    @Override
    public void onConnectFail() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.VISIBLE);
        hasConnectedTv.setVisibility(View.GONE);
        // After a failure the button is shown again as a retry button.
        connectDeviceBtn.setButtonText(getString(R.string.f3_try_again));
        connectDeviceBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnecting() {
        connectingTv.setVisibility(View.VISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.GONE);
    }

    @Override
    public ProgressButton getProgressButton() {
        return connectDeviceBtn;
    }

    @Override
    public DrawableCenterTextView getConnectedTextView() {
        return hasConnectedTv;
    }

    @Override
    public TextView getDeviceNameTextView() {
        return deviceNameTv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing queued checks stops a pending message from calling the presenter after
        // detachView.
        mHandler.removeCallbacksAndMessages(null);
        presenter.detachView();
    }
}
