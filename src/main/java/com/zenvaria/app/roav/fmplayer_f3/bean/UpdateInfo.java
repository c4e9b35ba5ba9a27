package com.zenvaria.app.roav.fmplayer_f3.bean;

/**
 * An app update found by a version check: where to download it, under which name and version.
 */
public class UpdateInfo {

    private String apkUrl;
    private String appName;
    private String versionName;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
