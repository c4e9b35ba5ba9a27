/*
 * Holds fixed server addresses, client identifiers and the build type, plus two mutable static
 * flags that screens use to share run state. It also builds the chat page address from the review
 * server base, the system language and the app version.
 */
package com.qc.app.common.config;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.nortetia.roav.utils.ServerAddress;
import com.qc.app.library.utils.other.SystemUtil;

/**
 * App 配置：服务器地址、版本类型与运行状态。
 */
public class AppConfig {

    /**
     * 账号服务器，以 "/" 结尾。
     */
    public static final String DOMAIN_ACCOUNT = ServerAddress.of("http://account.example/");

    public static final String DOMAIN_ACCOUNT_ID = "roav-fmplayer";

    public static final String DOMAIN_ACCOUNT_KEY = "roav-fmplayer-key";

    /**
     * 审核/活动服务器，以 "/" 结尾。
     */
    public static final String DOMAIN_ROAV = ServerAddress.of("http://review-pr.example/");

    public static final String VERSION_TYPE = "PR";

    /**
     * 主界面（F1/F2/F3）正在运行。
     */
    public static boolean appRunState = false;

    /**
     * 从设备连接界面进入主界面。
     */
    public static boolean isComeFromConnectionActivity = false;

    private static final String DEVICE_TYPE_F2 = "F2";

    private static final String DEVICE_TYPE_F3 = "F3";

    public static boolean isMONKEY() {
        return ActivityManager.isUserAMonkey();
    }

    /**
     * 在线客服页面，prefix 为设备前缀（"F1_"、"F2_"、"F3_"）。
     */
    public static String getChatUrl(Context context, String prefix) {
        // DOMAIN_ROAV ends with a slash, so the path is appended directly. For prefix "F2_" the
        // query starts with device=F2_, followed by the language and the version name.
        return DOMAIN_ROAV + "static/chat.html?device=" + prefix
                + "&lang=" + SystemUtil.getSystemLanguage()
                + "&version=" + SystemUtil.getVersionName(context);
    }

    public static String getDeviceType() {
        // Always returns "F2"; nothing is read from a device.
        return DEVICE_TYPE_F2;
    }

    public static String getF3DeviceType() {
        return DEVICE_TYPE_F3;
    }

    /**
     * "1.3.2" -> "132"；空时为 "0"。
     */
    public static String getVersionCode(String version) {
        // Removes every dot, so "1.10.2" gives "1102"; null or empty gives "0".
        return TextUtils.isEmpty(version) ? "0" : version.replaceAll("\\.", "");
    }
}
