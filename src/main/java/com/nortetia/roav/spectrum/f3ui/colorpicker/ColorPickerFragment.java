/*
 * Lets the user pick a light color from seven preset radio buttons or by dragging on a picker
 * view, and tints a background frame to match. Each change goes to ColorPickerPresenter, which
 * stores it and sends it to the device. While the LED is off, touches on both controls are
 * consumed and a dialog asks to turn it on. The presenter pushes the stored color back through
 * initColorPickerView, and the isInit flag keeps that selection made in code from being handled as
 * a user choice.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.tracker.Tracker;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.bluetooth.ble.BLEConnManager;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.home.ui.HomeSubFragment;
import com.nortetia.roav.spectrum.ui.view.MyRadioGroup;

public class ColorPickerFragment extends HomeSubFragment implements IColorPickerView {
  private static final String TAGS = ColorPickerFragment.class.getSimpleName();
  private ImageView colorPickerIv;
  private MyRadioGroup mRadioGroup;
  private ColorPickerView mColorPickerView;
  private FrameLayout carChargeImg;
  private View tips;
  /**
   * Last color applied, passed to the explanation screen; stays -1 until a color is applied.
   */
  private int currentColor = -1;
  private MaterialDialog needLedOpenDialog;
  private IColorPickerPresenter colorPickerPresenter;
  /**
   * True only while initColorPickerView checks a button in code, so the checked-change listener
   * ignores that change.
   */
  private boolean isInit = false;
  private CommonPreferenceUtil preferenceUtil;

  /**
   * Drag callbacks: changing events take the presenter's throttled path, while begin and end
   * events always store and send the color.
   */
  private ColorPickerView.OnColorChangedListener onColorChangedListener =
      new ColorPickerView.OnColorChangedListener() {
        @Override public void onColorChanging(int color) {
          AppLogs.d(TAGS, "onColorChanging:" + color);
          changingChargeColor(color);
        }

        @Override public void onColorChangeEnd(int color) {
          AppLogs.d(TAGS, "onColorChangeEnd:" + color);
          changeChargeColor(color);
          Bundle extras = new Bundle();
          extras.putInt("Color", color);
          Tracker.sendEvent("Light Control", "LightControl_Customize", extras);
        }

        @Override public void onColorBegin(int color) {
          AppLogs.d(TAGS, "onColorBegin:" + color);
          // Drops the preset selection because a custom color is now being picked.
          mRadioGroup.clearCheck();
          changeChargeColor(color, true);
        }
      };
  private MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener =
      new MyRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MyRadioGroup radioGroup, @IdRes int checkedId) {
          if (!isInit) {
            // Stays 0 if checkedId matches none of the seven buttons.
            int color = 0;
            if (checkedId == R.id.radio_button_0) {
              color = getResources().getColor(R.color.red);
            } else if (checkedId == R.id.radio_button_1) {
              color = getResources().getColor(R.color.green);
            } else if (checkedId == R.id.radio_button_2) {
              color = getResources().getColor(R.color.blue);
            } else if (checkedId == R.id.radio_button_3) {
              color = getResources().getColor(R.color.yellow);
            } else if (checkedId == R.id.radio_button_4) {
              color = getResources().getColor(R.color.purple);
            } else if (checkedId == R.id.radio_button_5) {
              color = getResources().getColor(R.color.light_blue);
            } else if (checkedId == R.id.radio_button_6) {
              color = getResources().getColor(R.color.orange_mix);
            }

            // Skips the change when no button is checked, as after clearCheck, so a cleared group
            // sends no color.
            if (mColorPickerView != null && radioGroup.getCheckedRadioButtonId() != -1) {
              // Hides the picker's panel because a preset now sets the color.
              mColorPickerView.disMissPanel();
              changeChargeColor(color);
              Bundle extras = new Bundle();
              extras.putInt("Color", color);
              Tracker.sendEvent("Light Control", "LightControl_SelectColor", extras);
            }
          }
        }
      };

  @Override protected int getLayout() {
    return R.layout.fragment_colorpicker;
  }

  @SuppressLint("ClickableViewAccessibility") @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // All views, listeners and the presenter are set up each time the view is created, including
    // when saved state exists.
    {
      preferenceUtil = CommonPreferenceUtil.getIntance(mActivity);
      tips = view.findViewById(R.id.to_learn_more_view);
      tips.setOnClickListener(v -> {
        if (LEDStateManager.getInstance().isLEDOpen()) {
          Tracker.sendEvent("Light Control", "LightControl_More");
          ColorPickerExplanationActivity.startActivity(getActivity(), currentColor);
        } else {
          showLedNeedOpenNotify();
        }
      });

      colorPickerIv = (ImageView) findViewById(R.id.color_picker_iv);
      mRadioGroup = view.findViewById(R.id.color_theme_select);
      mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
      mColorPickerView = view.findViewById(R.id.color_picker_view);
      mColorPickerView.setOnColorChangedListener(onColorChangedListener);

      // Returning true consumes the event, so the preset cannot change while the LED is off.
      mRadioGroup.setInterceptListener(event -> {
        if (!LEDStateManager.getInstance().isLEDOpen()) {
          showLedNeedOpenNotify();
          return true;
        }
        return false;
      });

      // Same gate for the picker: returning true consumes the touch before the picker view handles
      // it.
      mColorPickerView.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          if (!LEDStateManager.getInstance().isLEDOpen()) {
            showLedNeedOpenNotify();
            return true;
          }
          return false;
        }
      });

      carChargeImg = view.findViewById(R.id.car_charge_img);

      // Must come after the views above are found, because the presenter's constructor at once
      // calls initColorPickerView, which uses the radio group, picker view, background frame and
      // tips view.
      colorPickerPresenter = new ColorPickerPresenter(this);
      buildNeedLedOpenDialog();
    }
  }

  /**
   * Built once per view. Its positive button asks the presenter to turn the LED on, and touches
   * outside do not dismiss it.
   */
  private void buildNeedLedOpenDialog() {
    needLedOpenDialog = new MaterialDialog.Builder(getActivity()).title(
        getString(R.string.has_to_turn_led_on))
        .positiveColor(getResources().getColor(R.color.bg_main))
        .positiveText(getText(R.string.yesSure))
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            colorPickerPresenter.openLed();
          }
        })
        .negativeColor(getResources().getColor(R.color.bg_main))
        .negativeText(getText(R.string.noThanks))
        .canceledOnTouchOutside(false)
        .build();
  }

  /**
   * Used for starting and final changes. It updates the background and currentColor; the presenter
   * then stores the color and, when connected with the LED on, sends it without throttling.
   */
  private void changeChargeColor(int color, boolean isBegin) {
    changeBackGroundColor(color);
    currentColor = color;
    colorPickerPresenter.onChargerColorChanged(color, isBegin);
  }

  @Override public void onVisible() {
    super.onVisible();
    // Tips visibility is refreshed before the device image is chosen from the name prefix, as on
    // the explanation screen.
    initF1lViewData();
    String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
    if (upperName.startsWith("ROAV SPECTRUM")|| upperName.startsWith("SPECTRUMLITE")) {
      colorPickerIv.setImageResource(R.drawable.f3_color_change);
    }else {
      colorPickerIv.setImageResource(R.drawable.f3_w_color_change);
    }
    Tracker.sendEvent("Light Control", "LightControl_Launch");
  }

  /**
   * Devices whose name starts with one prefix never show the tips link; for all others, the
   * disconnect-reminder setting decides.
   */
  private void initF1lViewData() {
    String deviceName = preferenceUtil.getBluetoothDeviceName();
    if (deviceName.toUpperCase().startsWith("SPECTRUMLITE")) {
      tips.setVisibility(View.INVISIBLE);
    } else {
      tips.setVisibility(LEDStateManager.getInstance().isDisConnectedRemind() ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Blue keeps its own alpha, and every other color is redrawn with alpha 180 of 255, so
   * 0xFFFF0000 becomes 0xB4FF0000.
   */
  private void changeBackGroundColor(int color) {
    if (color == getResources().getColor(R.color.blue)) {
      carChargeImg.setBackgroundColor(color);
    } else {
      carChargeImg.setBackgroundColor(Color.argb(180, Color.red(color), Color.green(color), Color.blue(color)));
    }
  }

  /**
   * Mid-drag change: same as changeChargeColor, but routed through the presenter's throttled path.
   */
  private void changingChargeColor(int color) {
    changeBackGroundColor(color);
    currentColor = color;
    colorPickerPresenter.onChargeColorChanging(color);
  }

  private void changeChargeColor(int color) {
    changeChargeColor(color, false);
  }

  @Override protected void initViews() {

  }

  /**
   * Posted to the UI thread because the presenter calls this from its constructor and from
   * EventBus subscribers, which by default run on the posting thread.
   */
  @Override public void initColorPickerView(int color) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // isInit brackets the selection below, so the radio listener does not send or track the
        // color again.
        isInit = true;
        int checkedId = getCheckedId(color);
        // A color matching no preset clears the group and moves the picker to it; a preset color
        // checks its button and hides the picker panel.
        if (checkedId == -1) {
          mRadioGroup.clearCheck();
          mColorPickerView.setColor(color);
        } else {
          mRadioGroup.check(checkedId);
          mColorPickerView.disMissPanel();
        }
        changeBackGroundColor(color);
        isInit = false;
        initF1lViewData();
        //设置当前的
        DeviceSpUtil.getDeviceHelper(mActivity).putInt("set_color", color).commit();
        if (BLEConnManager.getInstance().isConnected()&&LEDStateManager.getInstance().isLEDOpen()){
          LEDStateManager.getInstance().sendChangeConnStateColorCommand(color);
        }
      }


    });
  }

  /**
   * Avoids stacking a second dialog and ignores calls made before the dialog is built.
   */
  @Override public void showLedNeedOpenNotify() {
    if (needLedOpenDialog != null && !needLedOpenDialog.isShowing()) {
      needLedOpenDialog.show();
    }
  }

  @Override public void onLEDStateChange() {
    initF1lViewData();
  }

  /**
   * Uses exact ARGB equality, so a color that differs from a preset in any channel, alpha
   * included, returns -1.
   */
  private int getCheckedId(int color) {
    Resources resources = getResources();
    int checkedId;
    if (color == resources.getColor(R.color.red)) {
      checkedId = R.id.radio_button_0;
    } else if (color == resources.getColor(R.color.green)) {
      checkedId = R.id.radio_button_1;
    } else if (color == resources.getColor(R.color.blue)) {
      checkedId = R.id.radio_button_2;
    } else if (color == resources.getColor(R.color.yellow)) {
      checkedId = R.id.radio_button_3;
    } else if (color == resources.getColor(R.color.purple)) {
      checkedId = R.id.radio_button_4;
    } else if (color == resources.getColor(R.color.light_blue)) {
      checkedId = R.id.radio_button_5;
    } else if (color == resources.getColor(R.color.orange_mix)) {
      checkedId = R.id.radio_button_6;
    } else {
      checkedId = -1;
    }
    return checkedId;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    AppLogs.d(TAGS, "onDestroyView");
    // Unregisters the presenter from EventBus. The field is null when the view was never set up.
    if (colorPickerPresenter != null) {
      colorPickerPresenter.onDestroy();
    }
  }
}
