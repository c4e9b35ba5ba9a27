package com.nortetia.roav.review.request;

import com.nortetia.roav.review.ReviewCheckInfo;

/**
 * Common body of every review request: the ReviewCheckInfo values under their field names. A null
 * info leaves them all out.
 */
public class BaseReviewRequest {

    String app_type;
    String device_type;
    String rom_version;
    String sn;
    String statistics_client_id;

    public BaseReviewRequest(ReviewCheckInfo checkInfo) {
        if (checkInfo != null) {
            app_type = checkInfo.getAppType();
            device_type = checkInfo.getDeviceType();
            rom_version = checkInfo.getRomVersion();
            sn = checkInfo.getSn();
            statistics_client_id = checkInfo.getStatisticsClientId();
        }
    }
}
