/*
 * Shows a screen whose background frame and device image reflect a color passed in through the
 * static startActivity helper. The helper puts the color into the intent, and onCreate reads it
 * back. A red-like color gets a light blue background, and any other color gets red. One of two
 * images is then chosen from the stored Bluetooth device name.
 */
package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseRoavVivaActivity;

public class ColorPickerExplanationActivity extends BaseRoavVivaActivity {

  private static final String SET_COLOR = "setColor";
  FrameLayout carChargeImgBackGround;
  ImageView backIv;
  ImageView chargerImage;

  @Override protected int getLayout() {
    return R.layout.activity_colorpicker_explanation;
  }

  @Override protected void initViews() {
    carChargeImgBackGround = (FrameLayout) findViewById(R.id.car_charge_img);
    chargerImage = (ImageView) findViewById(R.id.charger_image);
    backIv = (ImageView) findViewById(R.id.back_iv);
    backIv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CommonPreferenceUtil preferenceUtil = CommonPreferenceUtil.getIntance(this);
    // Defaults to 0 when the activity is launched without the extra.
    int setColor = getIntent().getIntExtra(SET_COLOR, 0);

    if (isRedColor(setColor)) {
      carChargeImgBackGround.setBackgroundColor(getResources().getColor(R.color.light_blue));
    } else {
      carChargeImgBackGround.setBackgroundColor(
          getResources().getColor(R.color.red));
    }

    // Either of two name prefixes, compared in upper case, selects the first image; every other
    // name, including an empty one, selects the second.
    String upperName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
    if (upperName.startsWith("ROAV SPECTRUM")|| upperName.startsWith("SPECTRUMLITE")) {
      chargerImage.setImageResource(R.drawable.f3_color_change);
    }else {
      chargerImage.setImageResource(R.drawable.f3_w_color_change);
    }
  }

  /**
   * 是否是红色
   * Treated as red when the red component equals that of R.color.red, green <= 50 and blue < 100.
   * @param setColor
   * @return
   */
  private boolean isRedColor(int setColor) {
    // With the same red component as R.color.red, green 50 and blue 99 pass, while green 51 or
    // blue 100 fail; alpha is not compared.
    int reColor = getResources().getColor(R.color.red);
    return Color.red(setColor) == Color.red(reColor) && Color.green(setColor) <= 50 && Color.blue(
        setColor) < 100;
  }

  /**
   * The extra key must match the one onCreate reads, or the screen falls back to color 0.
   */
  public static void startActivity(Context context, int setColor) {
    Intent intent = new Intent(context, ColorPickerExplanationActivity.class);
    intent.putExtra(SET_COLOR, setColor);
    context.startActivity(intent);
  }
}
