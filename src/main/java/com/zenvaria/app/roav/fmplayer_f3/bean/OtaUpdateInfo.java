/*
 * Carries one firmware offer between screens as a Parcelable. The Parcel constructor and
 * writeToParcel must read and write the seven fields in the same order and with the same types.
 * CREATOR rebuilds instances from that stream. The remaining methods are plain accessors.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A firmware update the server offers, handed between the update screens (extra "UPDATE_INFO").
 */
public class OtaUpdateInfo implements Parcelable {

    private int versionCode;
    private String versionName;
    private int upgrade_flag;
    private String changeLog;
    private String apkUrl;
    private String fileSize;
    private String appName;

    public OtaUpdateInfo() {
    }

    /**
     * This reads in exactly the order writeToParcel writes: int, string, int, then four strings.
     * Adding, removing or reordering a field on one side only shifts every later value and
     * corrupts the rebuilt object.
     */
    protected OtaUpdateInfo(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        upgrade_flag = in.readInt();
        changeLog = in.readString();
        apkUrl = in.readString();
        fileSize = in.readString();
        appName = in.readString();
    }

    /**
     * Android looks this field up by name when unmarshalling, so it must stay public static and be
     * named CREATOR.
     */
    public static final Creator<OtaUpdateInfo> CREATOR = new Creator<OtaUpdateInfo>() {
        @Override
        public OtaUpdateInfo createFromParcel(Parcel in) {
            return new OtaUpdateInfo(in);
        }

        @Override
        public OtaUpdateInfo[] newArray(int size) {
            return new OtaUpdateInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(upgrade_flag);
        dest.writeString(changeLog);
        dest.writeString(apkUrl);
        dest.writeString(fileSize);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getUpgrade_flag() {
        return upgrade_flag;
    }

    public void setUpgrade_flag(int upgrade_flag) {
        this.upgrade_flag = upgrade_flag;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
