/*
 * Stores app-wide flags and last-known device details in the private preference file named
 * "config", whichever device is connected. The first getIntance call creates the single instance,
 * and its constructor binds the static preference handle. After that, each getter and setter reads
 * or writes one fixed key in that file. Setters use apply(), so getters see a new value at once
 * while the disk write finishes in the background. Each getter returns a fixed default when its
 * key has never been stored.
 */
package com.qc.app.library.utils.other;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPreferenceUtil {
    /**
     * Key strings are the identifiers written to disk. If one is renamed, values saved under the
     * old text can no longer be found, and the getter returns only its default.
     */
    private static final String FIRST_IN_APP = "first_in_app";
    private static final String MAC_ADDRESS = "MacAddress";
    private static final String LAST_BLUETOOTH_DEVICE_NAME = "last_bluetooth_device_name";
    private static final String BLUETOOTH_DEVICE_NAME = "bluetooth_device_name";
    private static final String F2_VOICE_MONITOR = "f2_voice_monitor";
    private static final String F3_VOICE_MONITOR = "f3_voice_monitor";
    private static final String JUMP_DEVICE = "jump_device";
    /**
     * This key text is the same as DEVICE_POSITION in PreferenceUtil. When that class is bound to
     * the "config" file, both classes read and write one shared stored value.
     */
    private static final String DEVICE_POSITION = "device_position";
    private static final String IN_APP_POSITION = "in_app_position";
    private static final String INITIAL_PROCESS = "initial_process";
    private static final String GUIDE_PAGE = "guide_page";
    private static final String SERVICE_AGREEMENT = "service_agreement";
    private static final String F1_IN_APP = "f1_in_app";
    private static final String F1W_IN_APP = "f1w_in_app";
    private static final String F1L_IN_APP = "f1l_in_app";
    private static final String F2_IN_APP = "f2_in_app";
    private static final String F3_IN_APP = "f3_in_app";
    private static final String BOOT_PAGE_FLOW = "boot_page_flow";
    private static final String NOTIFICATION_DEVICE_NAME = "notification_device_name";
    private static final String NOTIFICATION_DEVICE_ADDRESS = "notification_device_address";
    private static final String LOCATION_PERMISSION = "location_permission";
    private static final String CAMERA_PERMISSION = "camera_permission";
    private static final String FILE_PERMISSION = "file_permission";
    private static final String SKIP = "skip";

    private static CommonPreferenceUtil instance;
    /**
     * Static handle that only the constructor assigns. Any instance method therefore needs
     * getIntance to have run at least once.
     */
    private static SharedPreferences sp;

    private CommonPreferenceUtil(Context context) {
        // MODE_PRIVATE restricts the file to this app.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. Only the first
     * call uses its context; later calls ignore the argument.
     */
    public static CommonPreferenceUtil getIntance(Context context) {
        if (instance == null) {
            synchronized (CommonPreferenceUtil.class) {
                if (instance == null) {
                    // The application context is passed instead of the caller's, so this
                    // long-lived singleton does not keep an activity or other short-lived context
                    // alive.
                    instance = new CommonPreferenceUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setLastBluetoothDeviceName(String lastBluetoothDeviceName) {
        sp.edit().putString(LAST_BLUETOOTH_DEVICE_NAME, lastBluetoothDeviceName).apply();
    }

    public String getLastBluetoothDeviceName() {
        // Returns "" when nothing has been stored, so callers can test for an empty string rather
        // than null.
        return sp.getString(LAST_BLUETOOTH_DEVICE_NAME, "");
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        sp.edit().putString(BLUETOOTH_DEVICE_NAME, bluetoothDeviceName).apply();
    }

    public String getBluetoothDeviceName() {
        // Unlike the other name getters here, an unset value gives "Unknown" rather than "".
        return sp.getString(BLUETOOTH_DEVICE_NAME, "Unknown");
    }

    public void setMacAddress(String macAddress) {
        sp.edit().putString(MAC_ADDRESS, macAddress).apply();
    }

    public String getMacAddress() {
        return sp.getString(MAC_ADDRESS, "");
    }

    public void setFirstInApp(boolean result) {
        sp.edit().putBoolean(FIRST_IN_APP, result).apply();
    }

    public boolean isFirstInApp() {
        // Defaults to true, so a fresh install reports a first launch until setFirstInApp(false)
        // has been stored.
        return sp.getBoolean(FIRST_IN_APP, true);
    }

    public void setF2VoiceMonitor(boolean b) {
        sp.edit().putBoolean(F2_VOICE_MONITOR, b).apply();
    }

    public boolean getF2VoiceMonitor() {
        return sp.getBoolean(F2_VOICE_MONITOR, false);
    }

    public void setF3VoiceMonitor(boolean b) {
        sp.edit().putBoolean(F3_VOICE_MONITOR, b).apply();
    }

    public boolean getF3VoiceMonitor() {
        return sp.getBoolean(F3_VOICE_MONITOR, false);
    }

    public void setJumpDevice(boolean b) {
        sp.edit().putBoolean(JUMP_DEVICE, b).apply();
    }

    public boolean isJumpDevice() {
        return sp.getBoolean(JUMP_DEVICE, false);
    }

    /**
     * Stored as a raw int with no range check, and an unset key reads 0.
     */
    public void setDevicePosition(int position) {
        sp.edit().putInt(DEVICE_POSITION, position).apply();
    }

    public int getDevicePosition() {
        return sp.getInt(DEVICE_POSITION, 0);
    }

    public void setInAppPosition(int position) {
        sp.edit().putInt(IN_APP_POSITION, position).apply();
    }

    public int getInAppPosition() {
        return sp.getInt(IN_APP_POSITION, 0);
    }

    public void setServiceAgreement(boolean b) {
        sp.edit().putBoolean(SERVICE_AGREEMENT, b).apply();
    }

    public boolean isServiceAgreement() {
        return sp.getBoolean(SERVICE_AGREEMENT, false);
    }

    public void setGuidePage(boolean b) {
        sp.edit().putBoolean(GUIDE_PAGE, b).apply();
    }

    public boolean isGuidePage() {
        return sp.getBoolean(GUIDE_PAGE, false);
    }

    public void setInitialProcess(int level) {
        sp.edit().putInt(INITIAL_PROCESS, level).apply();
    }

    /**
     * An unset key reads 0, which is the same as an explicitly stored 0, so a caller cannot tell
     * the two apart.
     */
    public int getInitialProcess() {
        return sp.getInt(INITIAL_PROCESS, 0);
    }

    public void setBootPageFlow(int tag) {
        sp.edit().putInt(BOOT_PAGE_FLOW, tag).apply();
    }

    public int getBootPageFlow() {
        // Same rule as the other int getters: both an unset key and a stored 0 give 0.
        return sp.getInt(BOOT_PAGE_FLOW, 0);
    }

    public void setF1InApp(boolean b) {
        sp.edit().putBoolean(F1_IN_APP, b).apply();
    }

    public boolean isF1InApp() {
        return sp.getBoolean(F1_IN_APP, false);
    }

    public void setF1wInApp(boolean b) {
        sp.edit().putBoolean(F1W_IN_APP, b).apply();
    }

    public boolean isF1wInApp() {
        return sp.getBoolean(F1W_IN_APP, false);
    }

    public void setF1lInApp(boolean b) {
        sp.edit().putBoolean(F1L_IN_APP, b).apply();
    }

    /**
     * The getter's capitalisation differs from setF1lInApp, but both use the same F1L_IN_APP key,
     * so they pair up correctly.
     */
    public boolean isF1LInApp() {
        return sp.getBoolean(F1L_IN_APP, false);
    }

    public void setF2InApp(boolean b) {
        sp.edit().putBoolean(F2_IN_APP, b).apply();
    }

    public boolean isF2InApp() {
        return sp.getBoolean(F2_IN_APP, false);
    }

    public void setF3InApp(boolean b) {
        sp.edit().putBoolean(F3_IN_APP, b).apply();
    }

    public boolean isF3InApp() {
        return sp.getBoolean(F3_IN_APP, false);
    }

    /**
     * The notification device name and address use keys of their own, separate from the Bluetooth
     * name keys. Each reads "" until it is set.
     */
    public void setNotificationDeviceName(String deviceName) {
        sp.edit().putString(NOTIFICATION_DEVICE_NAME, deviceName).apply();
    }

    public String getNotificationDeviceName() {
        return sp.getString(NOTIFICATION_DEVICE_NAME, "");
    }

    public void setNotificationDeviceAddress(String deviceAddress) {
        sp.edit().putString(NOTIFICATION_DEVICE_ADDRESS, deviceAddress).apply();
    }

    public String getNotificationDeviceAddress() {
        return sp.getString(NOTIFICATION_DEVICE_ADDRESS, "");
    }

    /**
     * The permission flags hold only what was last stored here. Nothing in this class queries the
     * system's actual permission state.
     */
    public void setLocationPermission(boolean locationPermission) {
        sp.edit().putBoolean(LOCATION_PERMISSION, locationPermission).apply();
    }

    public boolean isLocationPermission() {
        return sp.getBoolean(LOCATION_PERMISSION, false);
    }

    public void setSkip(boolean skip) {
        sp.edit().putBoolean(SKIP, skip).apply();
    }

    public boolean isSkip() {
        return sp.getBoolean(SKIP, false);
    }

    public void setCameraPermission(boolean cameraPermission) {
        sp.edit().putBoolean(CAMERA_PERMISSION, cameraPermission).apply();
    }

    public boolean isCameraPermission() {
        return sp.getBoolean(CAMERA_PERMISSION, false);
    }

    public void setFilePermission(boolean filePermission) {
        sp.edit().putBoolean(FILE_PERMISSION, filePermission).apply();
    }

    public boolean isFilePermission() {
        return sp.getBoolean(FILE_PERMISSION, false);
    }
}
