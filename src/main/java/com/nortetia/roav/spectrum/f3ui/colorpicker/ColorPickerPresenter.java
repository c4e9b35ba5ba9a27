/*
 * Stores the chosen light color in per-device storage and forwards it to LEDStateManager while
 * Bluetooth is connected and the LED is on. The constructor reads the stored color, falling back
 * to orange_mix for one device-name prefix and blue otherwise. It pushes that color to the view,
 * then registers for EventBus events, which onDestroy must unregister. LED state events reload and
 * resend the stored color; disconnect-alert events only ask the view to refresh.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;

import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.bluetooth.BLECommunicator;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

public class ColorPickerPresenter implements IColorPickerPresenter {

  private static final String TAG = ColorPickerPresenter.class.getSimpleName();
  private final IColorPickerView view;
  private final Context context;
  private final BLEConnManager bleConnManager;
  private CommonPreferenceUtil preferenceUtil;

  BLECommunicator mBleCommunicator;

  public ColorPickerPresenter(IColorPickerView view) {
    this.view = view;
    this.context = ContextUtils.getInstance().getContext();
    this.bleConnManager = BLEConnManager.getInstance();
    // Only this communicator's pending-send count is used, to throttle drag updates in
    // onChargeColorChanging.
    this.mBleCommunicator = bleConnManager.getCommunicator("2c7e8251-2877-41c3-b46e-cf057c562023",
        "5e9bf2a8-f93f-4481-a67e-3b2f4a07891a");
    preferenceUtil = CommonPreferenceUtil.getIntance(context);
    int setColor;
    String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase(Locale.ROOT);
    if ( upperName.startsWith("SPECTRUMLITE")) {
      setColor = DeviceSpUtil.getDeviceHelper(context)
          .getInt("set_color", context
              .getResources()
              .getColor(R.color.orange_mix));
    } else {
      setColor = DeviceSpUtil.getDeviceHelper(context)
          .getInt("set_color", context
              .getResources()
              .getColor(R.color.blue));
    }
    // The view also stores this color and sends it if the LED is on and connected.
    this.view.initColorPickerView(setColor);

    EventBus.getDefault().register(this);
  }

  @Override public void onChargerColorChanged(int color, boolean isBegin) {
    //设置当前的
    DeviceSpUtil.getDeviceHelper(context).putInt("set_color", color).commit();
    if (bleConnManager.isConnected()&&LEDStateManager.getInstance().isLEDOpen()){
      LEDStateManager.getInstance().sendChangeConnStateColorCommand(color);
    }
  }

  /**
   * Runs on LED on or off changes. It reloads the stored color with the constructor's default,
   * refreshes the view, then stores and sends the color.
   */
  @Subscribe public void onLEDStateChange(LEDStateChangeVo vo) {
    int setColor;
    String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase(Locale.ROOT);
    if ( upperName.startsWith("SPECTRUMLITE")) {
      setColor = DeviceSpUtil.getDeviceHelper(context)
          .getInt("set_color", context
              .getResources()
              .getColor(R.color.orange_mix));
    } else {
      setColor = DeviceSpUtil.getDeviceHelper(context)
          .getInt("set_color", context
              .getResources()
              .getColor(R.color.blue));
    }
    view.initColorPickerView(setColor);
    DeviceSpUtil.getDeviceHelper(context).putInt("set_color", setColor).commit();
    if (bleConnManager.isConnected()&&LEDStateManager.getInstance().isLEDOpen()){
      LEDStateManager.getInstance().sendChangeConnStateColorCommand(setColor);
    }
  }

  @Subscribe public void onDisconnectAlertChange(DisConnectAlertChangeVo vo) {
    view.onLEDStateChange();
  }

  /**
   * A drag produces many calls. Each color is stored, but one is sent only when the communicator
   * is absent or has nothing queued, so intermediate colors are dropped rather than piling up.
   */
  @Override public void onChargeColorChanging(int color) {
    AppLogs.d(TAG, "onChargeColorChanging:" + color);
    //设置当前的
    DeviceSpUtil.getDeviceHelper(context).putInt("set_color", color).commit();
    if (bleConnManager.isConnected()&&LEDStateManager.getInstance().isLEDOpen()) {
      // Only send while no earlier data is still waiting to be sent
      if (mBleCommunicator == null || mBleCommunicator.getNeedSendDataSize() == 0) {
        LEDStateManager.getInstance().sendChangeConnStateColorCommand(color);
      }
    }
  }

  @Override public void openLed() {
    LEDStateManager.getInstance().openLED();
  }

  /**
   * Must be called once the view is gone, or EventBus keeps this presenter and its view reachable.
   */
  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
  }
}
