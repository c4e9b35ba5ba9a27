/*
 * Singleton for find-car settings. At construction it loads the parked location from object
 * storage and the distance unit from the "f4-app" preferences. The parked-location key is
 * "parking_lat_lang" plus a stored device address, and whether the address comes from the last
 * device or the current one depends on the jump-app flag. Saving and deleting the location update
 * storage and post EventBus events. The capture image file is chosen from the stored Bluetooth
 * device name.
 */
package com.nortetia.roav.spectrum.ui.findcar;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.common.event.AppLogs;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.ui.findcar.model.DistanceUnitChangeVo;
import com.nortetia.roav.spectrum.ui.findcar.model.ParkLatLngChangeVo;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.utils.storage.SPHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FindCarConfigManager {
    public static final String RECORD_PICTURE_NAME_F1W = "F1WRecordPicture.jpg";
    public static final String RECORD_PICTURE_NAME = "F1RecordPicture.jpg";
    private static final String TAG = FindCarConfigManager.class.getSimpleName();
    /**
     * Stored under "distanceUnit"; feet is the default when nothing is saved.
     */
    public static int METER_UNIT = 1;
    public static int FEET_UNIT = 0;
    private File captureImageFile;
    private LatLng parkLatLang = null;
    public int distanceUnit = FEET_UNIT;
    private final Context context = ContextUtils.getInstance().getContext();
    private BluetoothTransferUtils bluetoothTransferUtils = BluetoothTransferUtils.getInstance(context);
    private final SPHelper spHelper = SPHelper.get(context, "f4-app");

    private CommonPreferenceUtil preferenceUtil = CommonPreferenceUtil.getIntance(context);


    /**
     * With no stored address the key is null and parkLatLang stays null. It is read only here, so
     * a later change of device does not reload it.
     */
    private FindCarConfigManager() {
        String parkedKey = getParkedKey();
        if (parkedKey != null) {
            parkLatLang = (LatLng) ObjectStorageUtil.readObject(parkedKey, new TypeToken<LatLng>() {
            }.getType());
        }
        AppLogs.d(TAG, " init parkedKey:" + parkedKey + ":latlng:" + parkLatLang);
        distanceUnit = spHelper.getInt("distanceUnit", FEET_UNIT);
    }

    public boolean isCaptureFileExist(){
        return getCaptureImageFile()!=null && getCaptureImageFile().exists();
    }

    /**
     * Matches the uppercased device name, so the prefix test ignores case. It returns null when
     * the external cache directory is missing or the name matches neither prefix. A null result is
     * not cached, so the next call tries again.
     */
    public File getCaptureImageFile() {
        if (captureImageFile == null) {
            String deviceName = preferenceUtil.getBluetoothDeviceName().toUpperCase();
            File directory = context.getExternalCacheDir();
            if (directory == null) {
                return null;
            }
            if(deviceName.startsWith("ROAV SPECTRUM")){
                captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME);
            } else if (deviceName.startsWith("ROAV HALO")) {
                captureImageFile = new File(context.getExternalCacheDir(), RECORD_PICTURE_NAME_F1W);
            }else {
                return null;
            }

        }
        return captureImageFile;
    }

    public int getDistanceUnit() {

        return distanceUnit;
    }

    private String getParkedKey() {
        String key =null;
        // The key is rebuilt on every call, so it can differ from the one used at construction if
        // the flag or the stored address has changed.
        if (bluetoothTransferUtils != null && bluetoothTransferUtils.isCurrentJumpApp()) {
            String lastDeviceAddress = spHelper.getString("remote_last_device_address");
            key = lastDeviceAddress!=null? "parking_lat_lang" + lastDeviceAddress:null;
        } else {
            String deviceAddress = spHelper.getString("remote_device_address");
            key = deviceAddress!=null? "parking_lat_lang" + deviceAddress:null;
        }
        return key;
    }

    public LatLng getParkedLatLang() {
        return parkLatLang;
    }

    public void savedLatLang(LatLng latLng) {
        // Uses 10 as the stored accuracy when none is given.
        savedLatLang(latLng,10);
    }
    public void savedLatLang(LatLng latLng,int acct) {
        AppLogs.d(TAG,"savedLatLang");
        // The in-memory value changes even when no key resolves; in that case nothing is persisted
        // and no event is posted.
        parkLatLang = latLng;
        String parkedKey = getParkedKey();
        if (parkedKey != null) {
            ObjectStorageUtil.writeObject(parkedKey, latLng);
            // In the jump case the values go to the last-device preferences and no event is
            // posted. Otherwise they go to the current-device preferences and listeners receive
            // the new location.
            if (bluetoothTransferUtils != null && bluetoothTransferUtils.isCurrentJumpApp()) {

                DeviceSpUtil.getLastDeviceHelper(context).putInt("record_location_accuracy", acct).apply();
                DeviceSpUtil.getLastDeviceHelper(context).putString("jump_device_lat", String.valueOf(latLng.latitude)).apply();
                DeviceSpUtil.getLastDeviceHelper(context).putString("jump_device_lang", String.valueOf(latLng.longitude)).apply();
            } else {
                DeviceSpUtil.getDeviceHelper(context).putInt("record_location_accuracy", acct).apply();
                DeviceSpUtil.getDeviceHelper(context).putString("jump_device_lat", String.valueOf(latLng.latitude)).apply();
                DeviceSpUtil.getDeviceHelper(context).putString("jump_device_lang", String.valueOf(latLng.longitude)).apply();
                EventBus.getDefault().post(new ParkLatLngChangeVo(parkLatLang));
            }
        }
    }

    public void switchDistanceUnit(int toDistanceUnit) {
        distanceUnit = toDistanceUnit;
        // commit writes synchronously before the event is posted, so listeners calling
        // getDistanceUnit see the new unit.
        spHelper.putInt("distanceUnit", distanceUnit).commit();
        EventBus.getDefault().post(new DistanceUnitChangeVo());
    }


    static class InnerClass {
        static FindCarConfigManager instance = new FindCarConfigManager();
    }

    public static FindCarConfigManager getInstance() {
        return InnerClass.instance;
    }

    /**
     * Storage is cleared only when a key resolves, but the in-memory location is always reset and
     * a null-location event always posted. The coordinates and accuracy saved by savedLatLang in
     * the device preferences are not removed here.
     */
    public void deleteLocation() {
        String parkedKey = getParkedKey();
        AppLogs.d(TAG, "deleteLocation :" + parkedKey);
        if (parkedKey != null) {
            ObjectStorageUtil.clear(parkedKey);
        }

        parkLatLang = null;
        EventBus.getDefault().post(new ParkLatLngChangeVo(null));
    }

}
