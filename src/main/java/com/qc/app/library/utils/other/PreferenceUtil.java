/*
 * Persists per-device settings: FM frequencies and presets, audio and voice modes, firmware data,
 * parking and driving timestamps, and background location options. init chooses the backing
 * preference file from the device name, and every accessor then works through the static handle it
 * set. So init must run before any accessor except getDeviceSn. Calling init again redirects all
 * later reads and writes to the new file, while earlier values stay in the previous one.
 */
package com.qc.app.library.utils.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * sp保存用户的信息
 */
public class PreferenceUtil {
    /**
     * Keys are scoped to the current file, so the same key in "config" and in a device-named file
     * holds two independent values.
     */
    private static final String LED_BRIGHTNESS = "led_brightness";
    private static final String DEVICENAME = "device_name";
    private static final String MACADDRESS = "mac_address";
    private static final String OPEN_NEW_SETTING = "open_new_setting";
    private static final String EMPTY_FREQUENCY = "empty_frequency";
    private static final String AUDIO_MODE = "audio_mode";
    private static final String VOICE_MODE = "voice_mode";
    private static final String FM_SWITCH_MODE = "fm_switch_mode";
    /**
     * This key text is the same as in CommonPreferenceUtil. When init selected "config", both
     * classes share this one value.
     */
    private static final String DEVICE_POSITION = "device_position";
    private static final String HAS_USE_FUNCTION = "has_use_function";
    private static final String HAS_SHOW_APP_REVIEW = "has_show_app_review";
    private static final String CHANGE_SHOW_DAY = "change_show_day";
    private static final String HAS_MANUAL_PHOTO = "has_manual_photo";
    private static final String FIRMWARE_NEED_UPDATE = "firmware_need_update";
    private static final String DEVICE_SN = "device_sn";
    /**
     * The stored identifier is the exact string, including its camelCase or upper-case spelling.
     * Changing its case would lose values saved earlier.
     */
    private static final String BACK_GROUND_LOCATION_REQUEST_INTERVAL = "backGroundLocationRequestInterval";
    private static final String PROCESS_STATE_WHEN_LOCATING = "processStateWhenLocating";
    private static final String IS_BACK_GROUND_LOCATION_REQUEST_RUN = "isBackGroundLocationRequestRun";
    private static final String LOCATING_TIME = "LOCATING_TIME";

    private static final String MIN_FREQUENCY = "min_frequency";
    private static final String MAX_FREQUENCY = "max_frequency";

    // 保存用户设置的距离单位
    private static final String DISTANCE_UNIT = "distance_unit";
    // 省电模式
    private static final String BATTERY_SAVER = "battery_saver";
    // 默认打开提示框
    private static final String NEVER_SHOW_NOTIFICATION_TIP = "never_show_notification_tip";
    private static final String PLAY_MUSIC_MODE = "play_music_mode";

    // 锁车通知
    private static final String PARKING_NOTICE = "parking_notice";
    // 监听的频率
    private static final String FREQUENCY = "frequency";
    private static final String LAST_FREQUENCY = "last_frequency";
    private static final String LAST_VOLTAGE = "last_voltage";
    // 固件版本
    private static final String FIRM_WARE_VERSION = "firm_ware_version";
    private static final String FIRMWARE_DEVICE_ID = "firmware_device_id";

    // 默认频率 76.0 92.9 107.9
    private static final String PITCH1 = "pitch1";
    private static final String PITCH2 = "pitch2";
    private static final String PITCH3 = "pitch3";
    private static final String MUSIC_MODE = "music_mode";
    private static final String FM_PITCH_LEVEL = "fm_pitch_level";
    private static final String FM_SIGNAL_ENHANCE = "fm_signal_enhance";
    // 忽略的版本名字
    private static final String IGNORE_VERSION_NAME = "ignore_version_name";

    private static final String PARKING_NOTIFY_TIME = "park_time";

    private static final String DRIVING_START_TIME = "start_driving_time";

    private static final String PARKING_START_TIME = "start_parking_time";

    private static final String RECORD_LOCATION_ACCURACY = "record_location_accuracy";

    private static final String RECORD_PICTURE_TIME = "record_picture_time";

    private static PreferenceUtil intance;
    /**
     * Null until init runs. Every accessor except getDeviceSn dereferences it without a check and
     * throws NullPointerException before then.
     */
    private static SharedPreferences sp;
    /**
     * Upper-case prefixes used by isCanSharedDevice. Only device names beginning with one of these
     * get a preference file of their own.
     */
    private static final String[] names = {"ROAV F2", "ROAV F3"};

    private PreferenceUtil() {
    }

    /**
     * Creates only the object. Unlike CommonPreferenceUtil it takes no Context and opens no file,
     * so init is a separate, required step.
     */
    public static PreferenceUtil getIntance() {
        if (intance == null) {
            synchronized (PreferenceUtil.class) {
                if (intance == null) {
                    intance = new PreferenceUtil();
                }
            }
        }
        return intance;
    }

    /**
     * The name is upper-cased before the prefix test, so the match ignores case. For example,
     * "Roav F2 Pro" becomes "ROAV F2 PRO", starts with "ROAV F2", and gives true. "ROAV F1"
     * matches neither prefix and gives false, and null is rejected up front.
     */
    private boolean isCanSharedDevice(String deviceName) {
        if (deviceName != null) {
            for (String name : names) {
                if (deviceName.toUpperCase().startsWith(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void init(Context context, String name) {
        if (!isCanSharedDevice(name)) {
            // Null and non-matching names share the "config" file, which is the same file
            // CommonPreferenceUtil uses.
            sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        } else {
            Log.d("MISS", " mmp--->PreferenceUtil---- " + name);
            // The file name is the device name exactly as given, not upper-cased. So "Roav F2" and
            // "ROAV F2" both pass the check but land in two different files.
            sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    public void setLedBrightness(int type) {
        sp.edit().putInt(LED_BRIGHTNESS, type).apply();
    }

    public int getLedBrightness() {
        return sp.getInt(LED_BRIGHTNESS, 0);
    }

    public void setDeviceName(String deviceName) {
        sp.edit().putString(DEVICENAME, deviceName).apply();
    }

    public String getDeviceName() {
        return sp.getString(DEVICENAME, "");
    }

    public void setMacAddress(String macAddress) {
        sp.edit().putString(MACADDRESS, macAddress).apply();
    }

    public String getMacAddress() {
        return sp.getString(MACADDRESS, "");
    }

    public void setFmSignalEnhance(boolean enhance) {
        sp.edit().putBoolean(FM_SIGNAL_ENHANCE, enhance).apply();
    }

    public boolean isFmSignalEnhance() {
        return sp.getBoolean(FM_SIGNAL_ENHANCE, true);
    }

    public void setIgnoreVersionName(String ignoreVersionName) {
        sp.edit().putString(IGNORE_VERSION_NAME, ignoreVersionName).apply();
    }

    public String getIgnoreVersionName() {
        return sp.getString(IGNORE_VERSION_NAME, "");
    }

    public void setOpenNewSetting(boolean result) {
        sp.edit().putBoolean(OPEN_NEW_SETTING, result).apply();
    }

    public boolean isOpenNewSetting() {
        return sp.getBoolean(OPEN_NEW_SETTING, false);
    }

    public void setMaxFrequency(float max) {
        sp.edit().putFloat(MAX_FREQUENCY, max).apply();
    }

    public float getMaxFrequency() {
        // When never stored, the bounds default to 87.5 to 108.0. The setters do not check that
        // min stays below max.
        return sp.getFloat(MAX_FREQUENCY, 108.0f);
    }

    public void setMinFrequency(float min) {
        sp.edit().putFloat(MIN_FREQUENCY, min).apply();
    }

    public float getMinFrequency() {
        return sp.getFloat(MIN_FREQUENCY, 87.5f);
    }

    /**
     * The value is stored under the "audio_mode" key, and getAnswerModePhone reads the same key,
     * with a default of 0.
     */
    public void setAnswerModeIsPhone(int result) {
        sp.edit().putInt(AUDIO_MODE, result).apply();
    }

    public int getAnswerModePhone() {
        return sp.getInt(AUDIO_MODE, 0);
    }

    public void setVoiceMode(int mode) {
        sp.edit().putInt(VOICE_MODE, mode).apply();
    }

    public int getVoiceMode() {
        // Defaults to 1, while the other mode getters default to 0.
        return sp.getInt(VOICE_MODE, 1);
    }

    public void setPlayMusicMode(boolean on) {
        sp.edit().putBoolean(PLAY_MUSIC_MODE, on).apply();
    }

    public boolean isPlayMusicModeOn() {
        return sp.getBoolean(PLAY_MUSIC_MODE, false);
    }

    public void setNeverShowNotificationTip(boolean result) {
        sp.edit().putBoolean(NEVER_SHOW_NOTIFICATION_TIP, result).apply();
    }

    public boolean isNeverShowNotificationTip() {
        return sp.getBoolean(NEVER_SHOW_NOTIFICATION_TIP, false);
    }

    public void setPitch1(String text) {
        sp.edit().putString(PITCH1, text).apply();
    }

    /**
     * Presets are kept as strings, with the defaults listed in the note above. No parsing or range
     * check happens here.
     */
    public String getPitch1() {
        return sp.getString(PITCH1, "76.0");
    }

    public void setPitch2(String text) {
        sp.edit().putString(PITCH2, text).apply();
    }

    public String getPitch2() {
        return sp.getString(PITCH2, "92.9");
    }

    public void setPitch3(String text) {
        sp.edit().putString(PITCH3, text).apply();
    }

    public String getPitch3() {
        return sp.getString(PITCH3, "107.9");
    }

    public void setMusicMode(int mode) {
        sp.edit().putInt(MUSIC_MODE, mode).apply();
    }

    public int getMusicMode() {
        return sp.getInt(MUSIC_MODE, 0);
    }

    public void setFmSwitch(int mode) {
        sp.edit().putInt(FM_SWITCH_MODE, mode).apply();
    }

    public int getFmSwitch() {
        return sp.getInt(FM_SWITCH_MODE, 0);
    }

    public void setLastVoltage(int voltage) {
        sp.edit().putInt(LAST_VOLTAGE, voltage).apply();
    }

    public int getLastVoltage() {
        return sp.getInt(LAST_VOLTAGE, 0);
    }

    public void setParkingNotice(boolean open) {
        sp.edit().putBoolean(PARKING_NOTICE, open).apply();
    }

    public boolean getParkingNotice() {
        return sp.getBoolean(PARKING_NOTICE, true);
    }

    public void setBatterySaver(boolean open) {
        sp.edit().putBoolean(BATTERY_SAVER, open).apply();
    }

    public boolean getBatterySaver() {
        return sp.getBoolean(BATTERY_SAVER, false);
    }

    public void setDistanceUnit(boolean useMeter) {
        sp.edit().putBoolean(DISTANCE_UNIT, useMeter).apply();
    }

    public boolean getDistanceUnit() {
        // An unset value reads true, and the parameter name says true means metres.
        return sp.getBoolean(DISTANCE_UNIT, true);
    }

    public void setFrequency(float frequency) {
        sp.edit().putFloat(FREQUENCY, frequency).apply();
    }

    public float getFrequency() {
        // Defaults to 87.5, the same as the minimum default, so an install with no saved value
        // starts at the lower bound.
        return sp.getFloat(FREQUENCY, 87.5f);
    }

    public void setFirmwareVersion(String version) {
        sp.edit().putString(FIRM_WARE_VERSION, version).apply();
    }

    public String getFirmwareVersion() {
        // The firmware version defaults to the string "0" rather than "".
        return sp.getString(FIRM_WARE_VERSION, "0");
    }

    public void setDeviceSn(String sn) {
        sp.edit().putString(DEVICE_SN, sn).apply();
    }

    public String getDeviceSn() {
        // The only accessor that guards against a null handle: before init it returns "" instead
        // of throwing.
        return sp == null ? "" : sp.getString(DEVICE_SN, "");
    }

    public void setFirmwareDeviceId(String deviceId) {
        sp.edit().putString(FIRMWARE_DEVICE_ID, deviceId).apply();
    }

    public String getFirmwareDeviceId() {
        return sp.getString(FIRMWARE_DEVICE_ID, "");
    }

    public void setFmPitchLevel(int level) {
        sp.edit().putInt(FM_PITCH_LEVEL, level).apply();
    }

    public int getFmPitchLevel() {
        return sp.getInt(FM_PITCH_LEVEL, 0);
    }

    public void setLastFrequency(float frequency) {
        sp.edit().putFloat(LAST_FREQUENCY, frequency).apply();
    }

    public float getLastFrequency() {
        // The default literal 0 is widened to 0.0f, which lies outside the default 87.5 to 108.0
        // bounds. So a caller can tell an unset value from any frequency inside those bounds.
        return sp.getFloat(LAST_FREQUENCY, 0);
    }

    public void setDevicePosition(int position) {
        sp.edit().putInt(DEVICE_POSITION, position).apply();
    }

    public int getDevicePosition() {
        return sp.getInt(DEVICE_POSITION, 0);
    }

    public void setEmptyFrequency(boolean b) {
        sp.edit().putBoolean(EMPTY_FREQUENCY, b).apply();
    }

    public boolean isEmptyFrequency() {
        return sp.getBoolean(EMPTY_FREQUENCY, false);
    }

    public void setParkTime(long time) {
        sp.edit().putLong(PARKING_NOTIFY_TIME, time).apply();
    }

    public Long getParkTime() {
        // getLong returns a primitive, which is boxed into a Long, so the result is never null. An
        // unset key reads 0.
        return sp.getLong(PARKING_NOTIFY_TIME, 0L);
    }

    public void setDrivingStartTime(long time) {
        sp.edit().putLong(DRIVING_START_TIME, time).apply();
    }

    public Long getDrivingStartTime() {
        return sp.getLong(DRIVING_START_TIME, 0L);
    }

    public void setParkingStartTime(long time) {
        sp.edit().putLong(PARKING_START_TIME, time).apply();
    }

    public Long getParkingStartTime() {
        return sp.getLong(PARKING_START_TIME, 0L);
    }

    public void setRecordLocationAccuracy(int accuracy) {
        sp.edit().putInt(RECORD_LOCATION_ACCURACY, accuracy).apply();
    }

    public int getRecordLocationAccuracy() {
        // An unset accuracy reads 10, not 0.
        return sp.getInt(RECORD_LOCATION_ACCURACY, 10);
    }

    // 标记用户是否使用过功能
    public void setHasUseFunction(boolean hasUseFunction) {
        sp.edit().putBoolean(HAS_USE_FUNCTION, hasUseFunction).apply();
    }

    public boolean isUseFunction() {
        return sp.getBoolean(HAS_USE_FUNCTION, false);
    }

    public void setHasShowAppReview(boolean hasShowAppReview) {
        sp.edit().putBoolean(HAS_SHOW_APP_REVIEW, hasShowAppReview).apply();
    }

    public boolean isShowAppReview() {
        return sp.getBoolean(HAS_SHOW_APP_REVIEW, false);
    }

    public void setChangeShowDay(int day) {
        sp.edit().putInt(CHANGE_SHOW_DAY, day).apply();
    }

    public int getChangeShowDay() {
        return sp.getInt(CHANGE_SHOW_DAY, 0);
    }

    // 这里记录用户是否手动拍过照
    public void setHasManualPhoto(boolean b) {
        sp.edit().putBoolean(HAS_MANUAL_PHOTO, b).apply();
    }

    public boolean hasManualPhoto() {
        return sp.getBoolean(HAS_MANUAL_PHOTO, false);
    }

    public void setFirmwareNeedUpdate(boolean b) {
        sp.edit().putBoolean(FIRMWARE_NEED_UPDATE, b).apply();
    }

    public boolean hasFirmwareNeedUpdate() {
        return sp.getBoolean(FIRMWARE_NEED_UPDATE, false);
    }

    public void setRecordPictureTime(long time) {
        sp.edit().putLong(RECORD_PICTURE_TIME, time).apply();
    }

    public Long getRecordPictureTime() {
        return sp.getLong(RECORD_PICTURE_TIME, 0L);
    }

    /**
     * @param level 代表多长时间发一次请求 默认是一分钟
     */
    public void setBackGroundLocationRequestInterval(long level) {
        sp.edit().putLong(BACK_GROUND_LOCATION_REQUEST_INTERVAL, level).apply();
    }

    public Long getBackGroundLocationRequestInterval() {
        // An unset key gives 60 * 1000 = 60000, the one minute of the note above when read as
        // milliseconds.
        return sp.getLong(BACK_GROUND_LOCATION_REQUEST_INTERVAL, 60 * 1000L);
    }

    public void setProcessStateWhenLocating(boolean b) {
        sp.edit().putBoolean(PROCESS_STATE_WHEN_LOCATING, b).apply();
    }

    public boolean isProcessStateWhenLocating() {
        // This flag and isBackGroundLocationRequestRun both default to true, so an install that
        // never stored them reports true.
        return sp.getBoolean(PROCESS_STATE_WHEN_LOCATING, true);
    }

    public void setBackGroundLocationRequestRun(boolean b) {
        sp.edit().putBoolean(IS_BACK_GROUND_LOCATION_REQUEST_RUN, b).apply();
    }

    public boolean isBackGroundLocationRequestRun() {
        return sp.getBoolean(IS_BACK_GROUND_LOCATION_REQUEST_RUN, true);
    }

    public void setLocatingTime(int time) {
        sp.edit().putInt(LOCATING_TIME, time).apply();
    }

    public int getLocatingTime() {
        // An unset key reads 15000. This value is stored as an int, whereas the request interval
        // is stored as a long.
        return sp.getInt(LOCATING_TIME, 15000);
    }
}
