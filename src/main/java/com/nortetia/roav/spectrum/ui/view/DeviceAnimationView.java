/*
 * Shows the paired device's image over a colored backdrop whose opacity reflects the Bluetooth
 * connection. It pulses while connecting, stays solid when connected and is hidden when
 * disconnected. changeDeviceView picks the image and color from the stored device name and device
 * preferences. setConnectState and refreshState drive one shared ColorDrawable and its alpha
 * animator.
 */
package com.nortetia.roav.spectrum.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;

import java.util.Locale;

public class DeviceAnimationView extends FrameLayout {
    /**
     * Starts disconnected, matching the drawable's initial alpha of 0.
     */
    private int connectState = DISCONNECT_STATE;
    public static final int CONNECTED_STATE = 1;
    public static final int DISCONNECT_STATE = 2;
    public static final int CONNECTING_STATE = 3;
    private ImageView deviceImage;
    private ObjectAnimator alphaAnimator;
    private View imageBack;
    private ColorDrawable mDrawable;
    private final String TAG = DeviceAnimationView.class.getName();
    private CommonPreferenceUtil preferenceUtil;

    public DeviceAnimationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DeviceAnimationView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceAnimationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        preferenceUtil = CommonPreferenceUtil.getIntance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.device_animation_layout, this);
        setBackgroundResource(R.color.gray_FFF6F6F6);
        deviceImage = view.findViewById(R.id.device_view);
        imageBack = view.findViewById(R.id.image_back);
        // Color from device preferences, blue by default; changeDeviceView may later replace it
        // with a device-specific default.
        int backColor = DeviceSpUtil.getDeviceHelper(getContext()).getInt("set_color", Color.BLUE);
        mDrawable = new ColorDrawable(backColor);
        mDrawable.setAlpha(0);
        imageBack.setBackground(mDrawable);

        // Connecting pulse: alpha runs 50 to 230 in 600 ms, then back, repeating until cancelled.
        alphaAnimator = ObjectAnimator.ofInt(mDrawable, "alpha", 50, 230);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setDuration(600);
    }

    public void changeDeviceView() {
        Log.d(TAG, "changeDeviceView");
        // LED defaults to on when never stored.
        boolean isLedOpen = DeviceSpUtil.getDeviceHelper(getContext()).getBoolean("isLEDOpen", true);
        if (isLedOpen) {
            int backColor;
            String deviceName = preferenceUtil.getBluetoothDeviceName();
            // Uppercasing makes the name prefix checks below case-insensitive.
            deviceName = deviceName.toUpperCase(Locale.ROOT);
            // SPECTRUMLITE devices default to the orange resource color instead of blue when no
            // color is stored.
            if (deviceName.startsWith("SPECTRUMLITE")){
                backColor = DeviceSpUtil.getDeviceHelper(getContext()).getInt("set_color", getResources().getColor(R.color.orange_mix));
            }else {
                backColor = DeviceSpUtil.getDeviceHelper(getContext()).getInt("set_color", Color.BLUE);
            }
            AppLogs.d(TAG, "changeDeviceView backColor" + backColor);
            mDrawable.setColor(backColor);
            // Names starting with either prefix get the f1_plugin image; every other name gets the
            // f1_w_plugin variant.
            if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
                deviceImage.setImageResource(R.drawable.f1_plugin);
            } else {
                deviceImage.setImageResource(R.drawable.f1_w_plugin);
            }

            imageBack.setBackground(mDrawable);
            // Reapplies the current connection alpha, since the drawable may have just been
            // recolored.
            refreshState();

        } else {
            // With the LED off only the image changes; the backdrop's color and alpha are left as
            // they were and refreshState is not called.
            String deviceName = preferenceUtil.getBluetoothDeviceName();
            deviceName = deviceName.toUpperCase();
            if (deviceName.startsWith("ROAV SPECTRUM") || deviceName.startsWith("SPECTRUMLITE")) {
                deviceImage.setImageResource(R.drawable.f1_plugin1);
            } else {
                deviceImage.setImageResource(R.drawable.f1_w_plugin1);
            }
        }
    }

    public void setConnectState(int state) {
        AppLogs.d(TAG, "Device Connect state  = " + (state == DISCONNECT_STATE ? "connected" : "connecting"));
        // A repeated state returns early, so a running pulse is not restarted.
        if (connectState != state) {
            connectState = state;
        }else {
            return;
        }
        refreshState();
    }

    private void refreshState() {
        AppLogs.d(TAG, "refreshState" +
                ":" + connectState);
        if (connectState == CONNECTING_STATE) {
            alphaAnimator.start();
        } else if (connectState == CONNECTED_STATE) {
            // Alpha is set before cancelling, so the backdrop stays fully lit at 230 instead of
            // wherever the pulse stopped.
            mDrawable.setAlpha(230);
            alphaAnimator.cancel();
        } else if (connectState == DISCONNECT_STATE) {
            alphaAnimator.cancel();
            mDrawable.setAlpha(0);
        }
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * Cancels only a running pulse; the drawable keeps whatever alpha it had.
     */
    public void stopAnim() {
        if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
    }
}
