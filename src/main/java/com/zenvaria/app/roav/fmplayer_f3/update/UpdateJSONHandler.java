/*
 * Turns a JSON update description into an OtaUpdateInfo. getOtaUpdateInfo copies the version,
 * upgrade flag and change log. When a package object is present, it also takes the download URL
 * and a size string. getFileSizeString makes that size string by scaling the byte count to one
 * decimal place.
 */
package com.zenvaria.app.roav.fmplayer_f3.update;

import com.zenvaria.app.roav.fmplayer_f3.bean.OtaUpdateInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class UpdateJSONHandler {
    public UpdateJSONHandler() {
    }

    /**
     * Any required key that is missing or has the wrong type makes JSONObject throw, and the
     * exception reaches the caller. A "full_package" that is absent or JSON null leaves the URL
     * and size unset on the returned object.
     */
    public static OtaUpdateInfo getOtaUpdateInfo(String data) throws Exception {
        JSONObject job = new JSONObject(data);
        OtaUpdateInfo otaUpdateInfo = new OtaUpdateInfo();
        otaUpdateInfo.setVersionCode(job.getInt("app_version"));
        otaUpdateInfo.setVersionName(job.getString("app_version_name"));
        otaUpdateInfo.setUpgrade_flag(job.getInt("upgrade_flag"));
        otaUpdateInfo.setChangeLog(job.getString("introduction"));
        if (job.isNull("full_package")) {
        } else {
            JSONObject jo = job.getJSONObject("full_package");
            otaUpdateInfo.setApkUrl(jo.getString("file_path"));
            otaUpdateInfo.setFileSize(getFileSizeString(jo.getLong("file_size")));
        }
        otaUpdateInfo.setAppName("roav_ota");
        return otaUpdateInfo;
    }

    /**
     * The size is divided by 1000 as a float, then by 1000 again as a BigDecimal, to one decimal
     * with HALF_DOWN. For example, 1,250,000 gives 1250.0, then 1.25, then "1.2M".
     */
    private static String getFileSizeString(long size) {
        float sizeM = size / 1000.0F;
        BigDecimal sizeM_BigDecimal = new BigDecimal(sizeM);
        String sizeStr = sizeM_BigDecimal.divide(new BigDecimal(1000), 1, RoundingMode.HALF_DOWN).toString() + "M";
        return sizeStr;
    }
}
