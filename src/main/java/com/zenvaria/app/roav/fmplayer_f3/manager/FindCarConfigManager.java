/*
 * Keeps the parked car position and the distance unit for the currently named Bluetooth device in
 * one lazily created instance. The position is persisted through ObjectStorageUtil under a key
 * built from the device name, and each save or delete tells FindCarStateManager directly before
 * posting ParkLatLngChangeVo on the EventBus. It also hands out a cached capture image file in the
 * external cache directory.
 */
package com.zenvaria.app.roav.fmplayer_f3.manager;

import android.content.Context;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f3.utils.ObjectStorageUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.qc.app.bt.bean.DistanceUnitChangeVo;
import com.qc.app.bt.bean.ParkLatLngChangeVo;
import com.qc.app.library.log.LogUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FindCarConfigManager {


  private static final String TAG = FindCarConfigManager.class.getSimpleName();

  private LatLng parkLatLang = null;
  public static final String RECORD_PICTURE_NAME = "F3RecordPicture.jpg";
  public static int METER_UNIT = 1;
  public static int FEET_UNIT = 0;
  /**
   * Defaults to feet until the constructor reads the stored preference: true selects FEET_UNIT
   * (0), false selects METER_UNIT (1).
   */
  public int distanceUnit = FEET_UNIT;


  private static final String PARKING_LAT_LANG = "f3_parking_lat_lang";

  private final Context context;
  private CommonPreferenceUtil commonPreferenceUtil;
  private PreferenceUtil preferenceUtil;
  private File captureImageFile;


  private FindCarConfigManager() {
    context = ContextUtils.getInstance().getContext();
    commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
    preferenceUtil = PreferenceUtil.getIntance();
    // PreferenceUtil is initialized with the device name before any setting is read from it.
    preferenceUtil.init(context, commonPreferenceUtil.getBluetoothDeviceName());
    String parkedKey = getParkedKey();
    if (parkedKey != null) {
      parkLatLang = (LatLng) ObjectStorageUtil.readObject(parkedKey, new TypeToken<LatLng>() {
      }.getType());
    }
    distanceUnit = preferenceUtil.getDistanceUnit() ? FEET_UNIT : METER_UNIT;
  }

  public boolean isCaptureFileExist() {
    return getCaptureImageFile() != null && getCaptureImageFile().exists();
  }

  /**
   * Returns null while the external cache directory is unavailable and tries again on the next
   * call; once built, the File is reused.
   */
  public File getCaptureImageFile() {
    if (captureImageFile == null) {
      File externalCacheDir = context.getExternalCacheDir();
      if (externalCacheDir == null) {
        return null;
      }
      captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME);
    }
    return captureImageFile;
  }


  public int getDistanceUnit() {
    return distanceUnit;
  }

  private String getParkedKey() {
    String bluetoothDeviceName = commonPreferenceUtil.getBluetoothDeviceName();
    // A device named D gives the key f3_parking_lat_lang followed by D; with no device name there
    // is no key, so nothing is read, written or cleared.
    return bluetoothDeviceName == null ? null : PARKING_LAT_LANG + bluetoothDeviceName;
  }

  public LatLng getParkedLatLang() {
    return parkLatLang;
  }

  public void savedLatLang(LatLng value) {
    savedLatLang(value, 10);
  }

  public void savedLatLang(LatLng value, int acct) {
    Log.d("MISS", "savedLatLang" + value + " --- " + getParkedKey());
    // The in-memory position changes even without a key, but storage, the accuracy preference and
    // both notifications happen only when there is one. FindCarStateManager is told first, so its
    // state is updated before EventBus subscribers see the change.
    parkLatLang = value;
    String parkedKey = getParkedKey();
    if (parkedKey != null) {
      ObjectStorageUtil.writeObject(parkedKey, value);
      preferenceUtil.setRecordLocationAccuracy(acct);
      FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(parkLatLang));
      EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
    }
  }

  public void switchDistanceUnit(int value) {

    distanceUnit = value;
    EventBus.getDefault().post(new DistanceUnitChangeVo());
  }

  public static FindCarConfigManager getInstance() {
    return InnerClass.instance;
  }

  static class InnerClass {
    static FindCarConfigManager instance = new FindCarConfigManager();

  }

  public void deleteLocation() {
    String parkedKey = getParkedKey();
    LogUtil.d(TAG, "deleteLocation :" + parkedKey);
    if (parkedKey != null) {
      ObjectStorageUtil.clear(parkedKey);
    }
    // Unlike saving, the in-memory position is cleared and both notifications are sent even when
    // there is no key.
    parkLatLang = null;
    FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(null));
    EventBus.getDefault().post(new ParkLatLngChangeVo(null));
  }

}
