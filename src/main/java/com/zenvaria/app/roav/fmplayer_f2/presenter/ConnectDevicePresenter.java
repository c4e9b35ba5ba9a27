/*
 * Drives the device-connect screen: a looping bob-and-fade animation of the device image and its
 * shadow, a progress button, and Bluetooth connection attempts to the saved device. attachView
 * builds the animators, and doPrepareAnimation starts them. stopPrepareAnimation lets the current
 * cycle finish, eases the device into place and then drops the animators, so redoPrepareAnim is
 * needed to start again. doConnect stops the animation and tries a direct connect; it also sets
 * doConnectByUser, which gates the discovery callbacks until discovery finishes. The discovery
 * listener is attached whenever a BluetoothDeviceManager is first obtained.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.listener.MyAnimationListener;
import com.zenvaria.app.roav.fmplayer_f2.utils.GuideAnimationUtils;
import com.zenvaria.app.roav.fmplayer_f2.view.ConnectDeviceView;
import com.zenvaria.app.roav.fmplayer_f3.widget.ProgressButton;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.qc.app.bt.bean.ConnectDevice;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.bt.utils.BluetoothUtil;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;
import com.qc.app.library.utils.other.ThreadTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class ConnectDevicePresenter extends BasePresenter<ConnectDeviceView> implements BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {

    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private BluetoothTransferUtils bluetoothTransferUtils;
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * Set by moveDown's update listener: true when the device image last reached the bottom of its
     * travel, false when it last reached the top.
     */
    private boolean isBottom = false;
    private ObjectAnimator moveDown, alphaAnim;
    private AnimatorSet animSet;
    private Context context;
    private boolean isStopAnim = false;
    /**
     * True from a user-started connect until discovery finishes. While it is false,
     * onBluetoothDeviceDiscoveryStarted does nothing.
     */
    private boolean doConnectByUser = false;

    public ConnectDevicePresenter(Context context) {

        this.context = context;
        this.commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        this.preferenceUtil = PreferenceUtil.getIntance();
        this.bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
        bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null) {
            // The listener is attached here if a manager existed at construction. A manager
            // fetched later by initBluetoothDeviceManager is given this listener there.
            bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
        }
    }

    public boolean canDoAnimation() {
        return !isConnected();
    }

    public boolean isConnected() {
        return bluetoothTransferUtils.isConnected();
    }

    public boolean isFirstInApp() {
        return commonPreferenceUtil.isFirstInApp();
    }

    public String getConnectedName() {
        return commonPreferenceUtil.getBluetoothDeviceName();
    }

    @Override
    public void attachView(ConnectDeviceView mvpView) {
        // super.attachView must run first, because initAnimation reads the device views through
        // getMvpView.
        super.attachView(mvpView);
        initAnimation();
        if (mvpView.getDeviceShadowView() != null) {
            getMvpView().getDeviceShadowView().setVisibility(View.VISIBLE);
            // The "already connected" hint shows only when a link exists and this is not the first
            // launch.
            if (bluetoothTransferUtils.isConnected() && !commonPreferenceUtil.isFirstInApp()) {
                getMvpView().getConnectedHintTv().setVisibility(View.VISIBLE);
            } else {
                getMvpView().getConnectedHintTv().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires animSet from initAnimation since the last stop, because stopPrepareAnimation nulls
     * it when it ends. redoPrepareAnim covers both steps.
     */
    public void doPrepareAnimation() {
        isStopAnim = false;
        animSet.start();
    }

    public void redoPrepareAnim() {
        initAnimation();
        doPrepareAnimation();
    }


    public void stopPrepareAnimation() {

        if (moveDown != null && alphaAnim != null) {
            // Repeat count 0 lets the running cycle play to its end instead of cutting it off, and
            // then the end listener runs.
            moveDown.setRepeatCount(0);
            alphaAnim.setRepeatCount(0);
            animSet.play(moveDown).with(alphaAnim);
            isStopAnim = true;
            animSet.addListener(new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animator) {

                    // If the device stopped away from the bottom, a 2000 ms fade of the shadow
                    // moves the device by progress times the travel. For example, at 1000 ms of
                    // 2000, progress is 0.5 and translationY is half of total.
                    if (!isBottom) {
                        if (getMvpView() == null) {
                            return;
                        }
                        ObjectAnimator plainGone = ObjectAnimator.ofFloat(getMvpView().getDeviceShadowView(), "alpha", 0, 1).setDuration(2000);
                        plainGone.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float curValue = animation.getCurrentPlayTime() * 1.0f;
                                float duration = animation.getDuration();
                                float progress = curValue / duration;
                                updateDeviceView(progress);
                            }
                        });
                        plainGone.start();
                    }
                    // Animators are dropped so that a new cycle must be built by initAnimation.
                    animSet = null;
                    moveDown = null;
                    alphaAnim = null;
                }
            });
        }
    }

    private void updateDeviceView(float progress) {
        if (isViewAttached() && getMvpView().getDeviceView() != null) {
            float total;
            // Travel distance depends on the first-launch flag, matching the different top margins
            // set in initViewPosition.
            if (!commonPreferenceUtil.isFirstInApp()) {
                total = GuideAnimationUtils.getInertAnimation2(context);
            } else {
                total = GuideAnimationUtils.getInertAnimation1(context);
            }
            getMvpView().getDeviceView().setTranslationY(progress * total);
        }
    }

    /**
     * Switches the UI to a connecting state, drops the current A2DP link to the saved device while
     * reconnecting its headset profile, and then opens the device screen through ARouter. The jump
     * flag is saved before navigating.
     */
    public void initDisconnectedButtonState() {
        if (getMvpView() == null || getMvpView().getProgressButton() == null ||
                getMvpView().getConnectedTextView() == null) {
            return;
        }
        getMvpView().getProgressButton().setVisibility(View.VISIBLE);
        getMvpView().getProgressButton().setButtonText(context.getString(R.string.f2_connecting_device));
        getMvpView().getConnectedTextView().setVisibility(View.GONE);
        try {
            if (bluetoothTransferUtils.isConnected()) {
                // The MAC is upper-cased because BluetoothAdapter.getRemoteDevice rejects
                // lower-case hex addresses.
                BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                bluetoothTransferUtils.getBluetoothDeviceManager().disconnect(bluetoothDevice);
                connectHfpService(bluetoothDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ARouter is initialised here with the application context before navigation. Any
        // exception from the disconnect block above is printed and does not stop the navigation.
        ARouter.init((Application) ContextUtils.getInstance().getContext());
        commonPreferenceUtil.setJumpDevice(true);
        ARouter.getInstance().build("/roav_bt/device").navigation();
    }

    /**
     * The order matters. initBluetoothDeviceManager attaches the discovery listener before any
     * connect call, and doConnectByUser is set only when there is no link yet.
     */
    public void doConnect() {
        Log.d("MISS", " ----- doConnect ----- ");
        initBluetoothDeviceManager();
        getMvpView().onConnecting();

        doProgressButtonAnim();
        stopPrepareAnimation();
        Log.d("MISS", " doConnect --- bluetoothTransferUtils " + bluetoothTransferUtils.isConnected());
        if (!bluetoothTransferUtils.isConnected()) {
            doConnectByUser = true;
            disCanNotConnectedDevice();       //没连接的时候
            connectedDevice();
        }
    }

    /**
     * Looks at whatever device is on A2DP right now. If a device that can't be used is flagged,
     * the headset profile is connected to the current device. If the current device's MAC prefix
     * fails the type-2 check, connecting the device that can be used is handed to another thread
     * with argument 10.
     */
    private void disCanNotConnectedDevice() {
        try {
            if (bluetoothDeviceManager == null) {
                bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            }
            if (bluetoothDeviceManager == null) return;
            BluetoothDevice currentConnect = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
            if (currentConnect != null) {
                EventBus.getDefault().post(new ConnectDevice());
                if (bluetoothTransferUtils.getCanNotConnectedDevice() != null) {
                    connectHfpService(currentConnect);
                    Log.d("MISS", " disCanNotConnectedDevice ---- connectHfpService");
                }

                if (!BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(currentConnect.getAddress()))) {
                    LogUtil.i("mmp--->断开其他设备的a2dp");
                    ThreadTask.getInstance().executorOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ConnectDevice());
                            if (bluetoothTransferUtils.getCanConnectedDevice() != null) {
                                bluetoothDeviceManager.connect(bluetoothTransferUtils.getCanConnectedDevice());
                            }
                        }
                    }, 10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects directly to the saved MAC only when no link exists and its MAC prefix passes the
     * type-2 device check. Any exception, such as a malformed saved address, is printed and
     * ignored.
     */
    private void connectedDevice() {
        Log.d("MISS", " ----- connectedDevice ----- ");
        try {
            if (bluetoothDeviceManager == null) {
                bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            }
            Log.d("MISS", " ----- connectedDevice ----- bluetoothDeviceManager --- " + bluetoothDeviceManager);
            if (bluetoothDeviceManager == null) return;
            Log.d("MISS", " connectedDevice -----  bluetoothTransferUtils -- " + bluetoothTransferUtils.isConnected());
            if (!bluetoothTransferUtils.isConnected()) {
                if (BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(commonPreferenceUtil.getMacAddress()))) {
                    LogUtil.i("mmp--->可以连接的设备");
                    BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(commonPreferenceUtil.getMacAddress().toUpperCase());
                    if (bluetoothDevice != null) {
                        EventBus.getDefault().post(new ConnectDevice());
                        if (bluetoothDeviceManager != null) {
                            bluetoothDeviceManager.connect(bluetoothDevice);
                            Log.d("MISS", " connectedDevice ---- " + bluetoothDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Starts the button animation only if it is not already running, so repeated doConnect calls
     * don't restart it.
     */
    private void doProgressButtonAnim() {
        if (!getMvpView().getProgressButton().isStartAnim()) {
            getMvpView().getProgressButton().startAnim();
        }
    }

    public void stopProgressButtonAnim(final boolean success) {
        if (getMvpView() == null || getMvpView().getProgressButton() == null) {
            return;
        }
        getMvpView().getProgressButton().stopAnim(new ProgressButton.OnStopAnim() {
            @Override
            public void Stop() {
                // The view is checked again inside the callback, because it may detach while the
                // button animation finishes.
                if (getMvpView() == null) {
                    return;
                }
                if (success) {
                    getMvpView().getDeviceNameTextView().setText(commonPreferenceUtil.getBluetoothDeviceName());
                    getMvpView().onConnectSuccess();
                    // Discovery is no longer needed once connected.
                    cancelDiscovery();
                } else {
                    getMvpView().onConnectFail();
                }
            }
        });
    }


    /**
     * 设置是否要显示某设备
     *
     * @param show
     */
    public void showConnectedHintVisibility(boolean show) {
        if (isViewAttached()) {
            if (show && !commonPreferenceUtil.isFirstInApp()) {
                getMvpView().getConnectedHintTv().setVisibility(View.VISIBLE);
            } else {
                getMvpView().getConnectedHintTv().setVisibility(View.GONE);
            }
        }
    }

    private void initAnimation() {
        float position = GuideAnimationUtils.getInertAnimation1(context);
        // The device image moves from 0 to the inert distance and back every 2000 ms, repeating
        // until stopped.
        moveDown = ObjectAnimator.ofFloat(getMvpView().getDeviceView(), "translationY", 0, position);
        moveDown.setDuration(2000);//一个周期的时间
        moveDown.setRepeatMode(ValueAnimator.REVERSE);//反转方式
        moveDown.setRepeatCount(ValueAnimator.INFINITE);//重复多少周期
        moveDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Only the exact end fractions 0 and 1 change isBottom; frames in between keep the
                // last value.
                if (valueAnimator.getAnimatedFraction() == 0) {
                    isBottom = false;
                } else if (valueAnimator.getAnimatedFraction() == 1) {
                    isBottom = true;
                }
            }
        });
        // The shadow fades in and out with the same 2000 ms period, so it stays in step with the
        // movement.
        alphaAnim = ObjectAnimator.ofFloat(getMvpView().getDeviceShadowView(), "Alpha", 0, 1);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatMode(ValueAnimator.REVERSE);//反转方式
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);//重复多少周期
        animSet = new AnimatorSet();
        animSet.play(moveDown).with(alphaAnim);
    }


    public void initViewPosition() {

        getMvpView().getDeviceShadowView().setVisibility(View.VISIBLE);
        // Assumes the device view sits in a FrameLayout; otherwise the cast throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) getMvpView().getDeviceView().getLayoutParams();
        if (!commonPreferenceUtil.isFirstInApp()) {
            layoutParams2.topMargin = (int) (context.getResources().getDimension(R.dimen.f2_dp_110));
        } else {
            layoutParams2.topMargin = (int) (context.getResources().getDimension(R.dimen.f2_dp_120));
        }
        getMvpView().getDeviceView().setLayoutParams(layoutParams2);
    }

    /**
     * Restarts discovery if it is already running. Returns false when there is no manager or
     * Bluetooth is off.
     */
    private boolean startDiscovery() {

        if (bluetoothDeviceManager != null && bluetoothDeviceManager.isBluetoothEnabled()) {
            if (bluetoothDeviceManager.isDiscovering()) {
                bluetoothDeviceManager.cancelDiscovery();
            }
            bluetoothDeviceManager.startDiscovery();
            return true;
        }
        return false;
    }

    private void cancelDiscovery() {
        if (bluetoothDeviceManager != null && bluetoothDeviceManager.isDiscovering()) {
            bluetoothDeviceManager.cancelDiscovery();
        }
    }


    @Override
    public void onBluetoothDeviceDiscoveryStarted() {
        try {
            // Acts only during a user-started connect. It disconnects the device flagged as
            // unusable and links the headset profile to the current A2DP device.
            if (doConnectByUser && bluetoothDeviceManager != null) {
                EventBus.getDefault().post(new ConnectDevice());
                BluetoothDevice bluetoothDevice = bluetoothDeviceManager.getBluetoothDeviceConnectedA2dp();
                if (bluetoothTransferUtils.getCanNotConnectedDevice() != null) {
                    bluetoothDeviceManager.disconnect(bluetoothTransferUtils.getCanNotConnectedDevice());
                    connectHfpService(bluetoothDevice);
                }
                // If the current A2DP device fails the type-2 prefix check, connecting the usable
                // device is done off the calling thread.
                if (bluetoothDevice != null && !BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))) {
                    LogUtil.i("mmp--->断开其他设备的a2dp");
                    ThreadTask.getInstance().executorOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bluetoothTransferUtils.getCanConnectedDevice() != null) {
                                bluetoothDeviceManager.connect(bluetoothTransferUtils.getCanConnectedDevice());
                            }
                        }
                    }, 10);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BluetoothHeadset.connect is called by reflection on the headset's runtime class. A null
     * headset or device does nothing, and reflection failures are printed and ignored.
     */
    private void connectHfpService(BluetoothDevice bluetoothDevice) {
        if (bluetoothTransferUtils.getBluetoothHeadset() != null) {
            BluetoothHeadset bluetoothHeadset = bluetoothTransferUtils.getBluetoothHeadset();
            if (bluetoothDevice != null) {
                try {
                    Method method = bluetoothHeadset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
                    method.setAccessible(true);
                    method.invoke(bluetoothHeadset, bluetoothDevice);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
        try {
            // A found device is used only when there is no link yet, its MAC prefix passes the
            // type-2 check, and its address exactly equals the saved MAC. The comparison is
            // case-sensitive.
            if (!bluetoothTransferUtils.isConnected() && bluetoothDevice != null && BluetoothUtil.isCanConnectDevice(2, BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()))
                    && preferenceUtil.getMacAddress().equals(bluetoothDevice.getAddress())) {
                LogUtil.i("mmp--->可以连接的设备");
                EventBus.getDefault().post(new ConnectDevice());
                if (bluetoothDeviceManager != null) {
                    // Discovery is cancelled before connecting.
                    bluetoothDeviceManager.cancelDiscovery();
                    bluetoothDeviceManager.connect(bluetoothDevice);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
        // Ends the user-started window, so later discovery starts don't trigger reconnection.
        doConnectByUser = false;
    }

    /**
     * Fetches the manager only if none is held yet, and attaches the discovery listener to a newly
     * obtained one.
     */
    private void initBluetoothDeviceManager() {
        if (bluetoothDeviceManager == null) {
            bluetoothDeviceManager = bluetoothTransferUtils.getBluetoothDeviceManager();
            if (bluetoothDeviceManager != null) {
                bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        if (animSet != null) {
            // Listeners are removed before cancel. Cancelling fires onAnimationEnd, which would
            // otherwise start the fade on a view that is leaving.
            animSet.removeAllListeners();
            animSet.cancel();
            animSet = null;
        }
    }
}
