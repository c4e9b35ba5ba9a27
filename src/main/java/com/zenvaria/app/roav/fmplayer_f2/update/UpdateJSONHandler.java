/*
 * Parses an OTA update JSON string into an OtaUpdateInfo. The version code, version name, upgrade
 * flag and change log are required keys, so a missing one makes a getter throw, which the method
 * passes on. The download URL and a readable size are filled only when full_package is present and
 * not null. The app name is always set to a fixed value.
 */
package com.zenvaria.app.roav.fmplayer_f2.update;

import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class UpdateJSONHandler {

    public static OtaUpdateInfo getOtaUpdateInfo(String jsonstr) throws Exception {
        JSONObject json = new JSONObject(jsonstr);
        OtaUpdateInfo otaUpdateInfo = new OtaUpdateInfo();
        otaUpdateInfo.setVersionCode(json.getInt("app_version"));
        otaUpdateInfo.setVersionName(json.getString("app_version_name"));
        otaUpdateInfo.setUpgrade_flag(json.getInt("upgrade_flag"));
        otaUpdateInfo.setChangeLog(json.getString("introduction"));
        if (!json.isNull("full_package")) {
            JSONObject fullObj = json.getJSONObject("full_package");
            otaUpdateInfo.setApkUrl(fullObj.getString("file_path"));
            otaUpdateInfo.setFileSize(getFileSizeString(fullObj.getLong("file_size")));
        }
        otaUpdateInfo.setAppName("roav_ota");
        return otaUpdateInfo;
    }


    /**
     * 获取文件大小，以M为单位
     */
    private static String getFileSizeString(long file_size) {
        float size = file_size / (float) 1000;
        BigDecimal bigDecimal = new BigDecimal(size);
        // file_size is scaled twice by 1000 and rounded to one decimal. For example, 1,234,567
        // bytes becomes 1234.567f, then 1.234567, which rounds to "1.2M". The float is widened to
        // an exact binary BigDecimal, so HALF_DOWN applies to that exact value and not to the
        // decimal text.
        BigDecimal divide = bigDecimal.divide(new BigDecimal(1000), 1, RoundingMode.HALF_DOWN);
        return divide.toString() + "M";
    }
}
