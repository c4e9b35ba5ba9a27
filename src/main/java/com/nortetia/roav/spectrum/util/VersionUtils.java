/*
 * Compares three-part firmware versions, and checks or supplies device serial numbers. A version
 * such as 1.2.5 is packed into one int in base 1000, so versions compare as plain integers and can
 * be unpacked again. Serial numbers are checked by length and by a prefix chosen with the type
 * constants. getValidSN falls back to a fixed serial chosen from the saved Bluetooth device name.
 */
package com.nortetia.roav.spectrum.util;

import android.text.TextUtils;

import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.CommonPreferenceUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.utils.string.StringUtils;

/**
 * @Description 版本工具类
 */
public class VersionUtils {

    private static final int VALID_SN_LENGTH = 16;
    /**
     * Type codes for isValidSpectrumSn; type 0 accepts any of the prefixes that types 1, 2 and 3
     * check.
     */
    public static final int ROAV_SPECTRUM_HALO_LITE = 0;
    public static final int ROAV_SPECTRUM = 1;
    public static final int ROAV_HALO = 2;
    public static final int SPECTRUM_LITE = 3;

    /**
     * 比较当前版本和最新版本
     *
     * @param current 当前版本
     * @param latest  最新版本
     * @return true 最新版本大于当前版本，需要升级
     * @throws Exception
     */
    public static final boolean compareFirmwareVersion(String current, String latest)
            throws Exception {
        // Empty or null input throws here instead of being compared; malformed versions throw from
        // translateFirmwareVersion.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(latest)) {
            throw new IllegalArgumentException("version is not valid");
        }
        return translateFirmwareVersion(latest) > translateFirmwareVersion(current);
    }

    /**
     * 将版本转换成数字
     *
     * @param current format;1.2.5
     * @return
     * @throws Exception
     */
    public static int translateFirmwareVersion(String current) throws Exception {
        if (TextUtils.isEmpty(current)) {
            throw new Exception("current version is invalid!");
        }
        String[] currentVersionArray = current.split("\\.");
        if (currentVersionArray.length != 3) {
            throw new Exception("current version is invalid!");
        }
        // Each part is parsed with a default of -1, and negative parts are rejected below; for
        // example, "1.-2.5" throws.
        int currentVersion1 = StringUtils.parseInt(currentVersionArray[0], -1);
        int currentVersion2 = StringUtils.parseInt(currentVersionArray[1], -1);
        int currentVersion3 = StringUtils.parseInt(currentVersionArray[2], -1);

        if (currentVersion1 < 0 || currentVersion2 < 0 || currentVersion3 < 0) {
            throw new Exception("current version is invalid!");
        }

        // Packs in base 1000: 1.2.5 gives 1*1000000 + 2*1000 + 5 = 1002005. Integer order matches
        // version order only while each lower part is below 1000.
        return currentVersion1 * factor * factor + currentVersion2 * factor + currentVersion3;
    }

    /**
     * 将 int {@link #translateFirmwareVersion(String) translateFirmwareVersion}
     * 转换成三个整数
     *
     * @param version int
     * @return String  format;1.2.5
     */
    public static String translateFirmwareVersion(int version) {
        // Reverses the packing: 1002005 / 1000000 = 1 with remainder 2005, and 2005 / 1000 = 2
        // with remainder 5, giving "1.2.5".
        int version1 = version / (factor * factor);
        int versionTemp = version - version1 * factor * factor;
        int version2 = versionTemp / factor;
        int version3 = versionTemp - version2 * factor;
        return version1 + "." + version2 + "." + version3;
    }

    private static final int factor = 1000;

    /**
     * 判断sn是否合法
     *
     * @param type 类型
     * @param sn   合法的sn为16个字符，
     *             R512为SPECTRUM或者HALO或者SPECTRUM LITE，
     *             R5121为SPECTRUM,
     *             R5122为HALO,
     *             R5123为SPECTRUM LITE
     * @return true 为合法的sn
     */
    public static boolean isValidSpectrumSn(int type, String sn) {

        // Unknown type codes fall through the chain to false, as do null serials and serials whose
        // length is not 16.
        return sn != null
                && sn.length() == VALID_SN_LENGTH
                && (type == ROAV_SPECTRUM_HALO_LITE ?
                sn.startsWith("R512") :
                ((type == ROAV_SPECTRUM) ? sn.startsWith("R5121") :
                        (type == ROAV_HALO) ? sn.startsWith("R5122") :
                                (type == SPECTRUM_LITE) && sn.startsWith("R5123")));
    }

    public static String getValidSN() {
        CommonPreferenceUtil mCommonPreferenceUtil =
                CommonPreferenceUtil.getIntance(ContextUtils.getInstance().getContext());

        String sn = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext()).getString("f3_device_sn");
        // The stored serial is checked with type 0, which accepts any prefix. If the check fails
        // and the device name matches none of the three prefixes, the stored value, possibly null,
        // is returned unchanged.
        if (!VersionUtils.isValidSpectrumSn(0, sn)) {
            String deviceName = mCommonPreferenceUtil.getBluetoothDeviceName().toUpperCase();
            if (deviceName.startsWith("ROAV SPECTRUM")) {
                sn = "R5121X0000001111";
            } else if (deviceName.startsWith("ROAV HALO")) {
                sn = "R5122X0000001111";
            } else if (deviceName.startsWith("SPECTRUMLITE")) {
                sn = "R5123X0000001111";
            }
        }
        return sn;
    }

}
