package com.zenvaria.app.roav.fmplayer_f3.bean;

/**
 * The body of the firmware check request (sent as JSON): the device's name, firmware version
 * code and name, type and serial number.
 */
public class Ota {

    private String app_name;
    private int app_version;
    private String current_version_name;
    private String device_type;
    private String roavcam_sn;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public void setCurrent_version_name(String current_version_name) {
        this.current_version_name = current_version_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setRoavcam_sn(String roavcam_sn) {
        this.roavcam_sn = roavcam_sn;
    }

    @Override
    public String toString() {
        return "Ota{app_name='" + app_name + "', app_version=" + app_version
                + ", current_version_name='" + current_version_name + "', device_type='" + device_type
                + "', roavcam_sn='" + roavcam_sn + "'}";
    }
}
