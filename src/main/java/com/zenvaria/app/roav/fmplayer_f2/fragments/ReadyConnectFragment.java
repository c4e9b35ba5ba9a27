/*
 * Shows the screen for connecting to the device: its image and shadow, stored device name, a
 * progress button and status texts. The fragment implements ConnectDeviceView, so
 * ConnectDevicePresenter drives the animations through the view getters and reports progress
 * through onConnecting, onConnectSuccess and onConnectFail. Tapping the button either asks the
 * system to enable Bluetooth and connects in onActivityResult, or connects at once. Both paths
 * post a delayed message to mHandler, which stops the button animation according to the connection
 * state at that moment. Bluetooth state events also update the screen, and the presenter is
 * detached and cleared when the view is destroyed.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.presenter.ConnectDevicePresenter;
import com.zenvaria.app.roav.fmplayer_f2.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f3.widget.DrawableCenterTextView;
import com.zenvaria.app.roav.fmplayer_f3.widget.ProgressButton;
import com.qc.app.bt.bean.BluetoothState;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;

import org.greenrobot.eventbus.EventBus;

public class ReadyConnectFragment extends BaseLazyFragment implements ConnectDeviceView{
    private ImageView deviceIv;
    private ImageView deviceShadowIv;

    private TextView deviceNameTv;
    private TextView connectingTv;
    private TextView connectFailTv;
    private ProgressButton connectDeviceBtn;
    private DrawableCenterTextView hasConnectedTv;
    private TextView connectedHintTv;

    private ConnectDevicePresenter presenter;
    /**
     * Request code that ties the enable-Bluetooth result back to onActivityResult.
     */
    private static final int REQUEST_BLUETOOTH = 10001;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(getActivity() != null && presenter != null){
                BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils.getInstance(ContextUtils.getInstance().getContext());
                if (!bluetoothTransferUtils.isConnected()) {
                    // The current connection state, not the outcome of that attempt, decides
                    // whether the button animation ends as connected (true) or not (false).
                    presenter.stopProgressButtonAnim(false);
                } else {
                    presenter.stopProgressButtonAnim(true);
                }
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_frag_ready_connect;
    }

    @Override
    protected void initViewsAndEvents() {
        deviceIv = (ImageView) findViewById(R.id.iv_device);
        deviceShadowIv = (ImageView) findViewById(R.id.iv_device_shadow);
        connectDeviceBtn = (ProgressButton) findViewById(R.id.connect_device_pb);
        connectingTv = (TextView) findViewById(R.id.connecting_tv);
        connectFailTv = (TextView) findViewById(R.id.connect_fail_tv);
        deviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        hasConnectedTv = (DrawableCenterTextView) findViewById(R.id.tv_has_connected);
        connectedHintTv = (TextView) findViewById(R.id.tv_connected_hint);
        initViewData();
    }

    private void initViewData() {
        // Supplies the stored device name shown in deviceNameTv below.
        CommonPreferenceUtil commonPreferenceUtil = CommonPreferenceUtil.getIntance(mContext);
        presenter = new ConnectDevicePresenter(mContext);
        // The view must be attached before any of the animation or button calls below, since the
        // presenter works on the views this fragment returns.
        presenter.attachView(this);
        // The first matching branch wins: the prepare animation runs when animation is allowed or
        // on first use of the app. Otherwise, if already connected, it runs briefly and is stopped
        // after 1000 ms while the button is set to connected at once; if not connected, the button
        // gets its disconnected state.
        if(presenter.canDoAnimation()){
            presenter.doPrepareAnimation();
        }else if(presenter.isFirstInApp()){
            presenter.doPrepareAnimation();
        }else if (presenter.isConnected()) {
            presenter.doPrepareAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked because the view may be destroyed within the 1000 ms, which sets
                    // presenter to null.
                    if (presenter != null) {
                        presenter.stopPrepareAnimation();
                    }
                }
            }, 1000);
            presenter.stopProgressButtonAnim(true);
        }else{
            presenter.initDisconnectedButtonState();
        }
        deviceNameTv.setText(commonPreferenceUtil.getBluetoothDeviceName());
        // Reset here because onConnectFail replaces this text with the try-again label.
        connectDeviceBtn.setButtonText(getString(R.string.f2_connecting_device));
        initViewListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BLUETOOTH) {
            // Only a user who agreed to enable Bluetooth starts the connection; a cancelled
            // request does nothing.
            if (resultCode == Activity.RESULT_OK) {
                presenter.doConnect();
                Message message = mHandler.obtainMessage();
                // Same timing as the button path: 17000 ms by default, or 3000 ms when the
                // presenter already reports a connection at this point.
                long delay = 17 * 1000;
                if (presenter.isConnected()) {
                    delay = 3 * 1000;
                }
                mHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    private void initViewListener() {

        connectDeviceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BluetoothUtil.isBluetoothEnable()) {
                        // If the bluetooth device is not open, then open it
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // FLAG_ACTIVITY_NEW_TASK is added only when mContext is not an Activity,
                        // as Android requires for starting an activity from a non-activity
                        // context.
                        if (!(mContext instanceof Activity)) {
                            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // Goes through the fragment, so the result comes back to this fragment's
                        // onActivityResult with REQUEST_BLUETOOTH.
                        startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH);
                    }else{
                        presenter.doConnect();
                        Message message = mHandler.obtainMessage();
                        long delay = 17*1000;
                        if(presenter.isConnected()){
                            delay = 3*1000;
                        }
                        mHandler.sendMessageDelayed(message,delay);
                    }
                }
            });
    }

    /**
     * Fragment第一次不可见到可见的时候调用
     */
    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Fragment用户可见的时候调用
     */
    @Override
    protected void onUserVisible() {
        // Re-attaches the view if the presenter lost it, then ends the prepare animation when a
        // connection already exists.
        if (presenter != null) {
            if (!presenter.isViewAttached()) {
                presenter.attachView(this);
            }
            if (presenter.isConnected()) {
                presenter.stopPrepareAnimation();
            }
        }
    }

    /**
     * Fragment用户不可见的时候调用
     */
    @Override
    protected void onUserInvisible() {

    }

    /**
     * 设置在Fragment真正initViews()调用前的Loading显示在哪个View上
     *
     * @return the loading target view
     */
    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * 如果Fragment要接收事件，请重写此方法和isBindEventBusHere()方法
     *
     * @param eventCenter the event center
     */
    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Only event code 2, carrying a BluetoothState, is handled; the UI changes only when the
        // presenter's connected name starts with a fixed device prefix, compared in upper case.
        if (eventCenter.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
            // State 1 stops the animations and shows the connected hint; state 0 resets the
            // button, hides the hint and restarts the prepare animation.
            if (bluetoothState.getState() == 1) {
                if (presenter != null && presenter.getConnectedName().toUpperCase().startsWith("ROAV F2")) {
                    presenter.stopProgressButtonAnim(true);
                    presenter.stopPrepareAnimation();
                    presenter.showConnectedHintVisibility(true);
                }
            } else if (bluetoothState.getState() == 0) {
                if (presenter != null && presenter.getConnectedName().toUpperCase().startsWith("ROAV F2")) {
                    presenter.initDisconnectedButtonState();
                    presenter.showConnectedHintVisibility(false);
                    presenter.redoPrepareAnim();
                }
            }

        }

    }

    /**
     * 如果Fragment需要接收事件，请返回true
     *
     * @return 是否需要接收事件
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onConnectSuccess() {
        // INVISIBLE keeps the layout space of the status texts, while GONE on the button removes
        // it.
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.VISIBLE);
        connectDeviceBtn.setVisibility(View.GONE);
        // Posts event code 1 with an Integer type on the default EventBus for other subscribers to
        // react to the success.
        EventBus.getDefault().post(new EventCenter<Integer>(1));
    }

    @Override
    public void onConnectFail() {
        connectingTv.setVisibility(View.INVISIBLE);
        connectFailTv.setVisibility(View.VISIBLE);
        hasConnectedTv.setVisibility(View.GONE);
        // Shows the try-again label and makes the button visible again so another attempt can
        // start from the same click listener.
        connectDeviceBtn.setButtonText(getString(R.string.f2_try_again));
        connectDeviceBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnecting() {
        // The button is left as it is; only the status texts switch to the connecting message.
        connectingTv.setVisibility(View.VISIBLE);
        connectFailTv.setVisibility(View.INVISIBLE);
        hasConnectedTv.setVisibility(View.GONE);
    }

    @Override
    public ImageView getDeviceView() {
        return deviceIv;
    }

    @Override
    public ImageView getDeviceShadowView() {
        return deviceShadowIv;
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
    public TextView getConnectedHintTv() {
        return connectedHintTv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Detaches before dropping the reference, so the presenter stops using this fragment's
            // views; the handler and delayed runnable then see a null presenter and skip their
            // work.
            presenter.detachView();
            presenter = null;
        }
    }
}
