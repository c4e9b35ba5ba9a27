/*
 * Keeps the parked-car location and the distance unit for the current Bluetooth device name. The
 * constructor loads the stored LatLng under a key built from that name. savedLatLang and
 * deleteLocation update memory and storage, then notify FindCarStateManager directly and post
 * ParkLatLngChangeVo on EventBus. The class also hands out a cached capture-image file in the
 * external cache directory.
 */
package com.zenvaria.app.roav.fmplayer_f2.manager;

import android.content.Context;
import android.util.Log;

import com.zenvaria.app.roav.fmplayer_f2.utils.ObjectStorageUtil;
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
    public static final String RECORD_PICTURE_NAME = "F2RecordPicture.jpg";
    private static final String TAG = FindCarConfigManager.class.getSimpleName();
    /**
     * 米制
     */
    public static int METER_UNIT = 0x1;
    /**
     * 英制
     */
    public static int FEET_UNIT = 0x0;
    private CommonPreferenceUtil commonPreferenceUtil;
    private PreferenceUtil preferenceUtil;
    private final Context context;
    private File captureImageFile;
    private static final String PARKING_LAT_LANG = "f2_parking_lat_lang";

    private LatLng parkLatLang = null;
    public int distanceUnit = 0;



    private FindCarConfigManager() {
        context = ContextUtils.getInstance().getContext();
        commonPreferenceUtil = CommonPreferenceUtil.getIntance(context);
        preferenceUtil = PreferenceUtil.getIntance();
        // PreferenceUtil is initialised with the device name before the distance unit is read from
        // it below.
        preferenceUtil.init(context, commonPreferenceUtil.getBluetoothDeviceName());
        // A null key, which means no device name, leaves the parked location null.
        String key = getParkedKey();
        if (key != null) {
            parkLatLang = (LatLng) ObjectStorageUtil.readObject(key, new TypeToken<LatLng>() {
            }.getType());
        }
        // A stored true maps to FEET_UNIT (0) and false maps to METER_UNIT (1).
        distanceUnit = preferenceUtil.getDistanceUnit() ? FindCarConfigManager.FEET_UNIT : FindCarConfigManager.METER_UNIT;
    }

    public boolean isCaptureFileExist() {
        // Returns false when there is no external cache directory.
        return getCaptureImageFile() != null && getCaptureImageFile().exists();
    }

    public File getCaptureImageFile() {
        // The file is cached only after a directory is found; a null result is not cached, so
        // later calls try again.
        if (captureImageFile == null) {
            File file = context.getExternalCacheDir();
            if (file == null) {
                return null;
            }
            captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME);
        }
        return captureImageFile;
    }

    /**
     * 获取距离单位
     *
     * @return
     */
    public int getDistanceUnit() {
        return distanceUnit;
    }

    private String getParkedKey() {
        // The name is read on every call, so the key follows the current device. For example,
        // device "ABC" gives "f2_parking_lat_langABC".
        String deviceName = commonPreferenceUtil.getBluetoothDeviceName();
        if (deviceName == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(PARKING_LAT_LANG);
        sb.append(deviceName);
        return sb.toString();
    }

    public LatLng getParkedLatLang() {
        return parkLatLang;
    }

    /**
     * 保存经纬度
     *
     * @param latLng
     */
    public void savedLatLang(LatLng latLng) {
        // Uses a default accuracy of 10.
        savedLatLang(latLng, 10);
    }

    public void savedLatLang(LatLng latLng, int acct) {
        Log.d("MISS", "savedLatLang" + latLng + " --- " + getParkedKey());
        // The in-memory location is set first, even when the key is null. FindCarStateManager
        // reads it back through getParkedLatLang while handling the notification below.
        parkLatLang = latLng;
        String key = getParkedKey();
        // With no key, nothing is stored and no notification is sent.
        if (key != null) {
            ObjectStorageUtil.writeObject(key, latLng);
            preferenceUtil.setRecordLocationAccuracy(acct);
            FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(parkLatLang));
            EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
        }
    }

    /**
     * 设置距离单位
     *
     * @param distanceUnit
     */
    public void switchDistanceUnit(int distanceUnit) {
        // The new unit is kept only in memory and announced by event; it is not written back to
        // preferences.
        this.distanceUnit = distanceUnit;
        EventBus.getDefault().post(new DistanceUnitChangeVo());
    }

    static class InnerClass {
        static FindCarConfigManager instance = new FindCarConfigManager();
    }

    public static FindCarConfigManager getInstance() {
        return InnerClass.instance;
    }

    public void deleteLocation() {
        String k = getParkedKey();
        LogUtil.d(TAG, "deleteLocation :" + k);
        if (k != null) {
            ObjectStorageUtil.clear(k);
        }

        // The location is cleared in memory, and both notifications are sent, even when there is
        // no key.
        parkLatLang = null;

        FindCarStateManager.getInstance().onParkLangLngRecord(new ParkLatLngChangeVo(null));
        EventBus.getDefault().post(new ParkLatLngChangeVo(null));
    }

}
