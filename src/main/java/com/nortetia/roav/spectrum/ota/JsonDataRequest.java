/*
 * Request body for the firmware update check. CheckUpdatemanager fills it from the device's
 * hardware type, serial number and numeric firmware version, and the transaction name is handed to
 * BaseRequest.
 */
package com.nortetia.roav.spectrum.ota;

import com.nortetia.roav.base.netnew.BaseRequest;

public class JsonDataRequest extends BaseRequest {

    public String app_name; //    *_R1 R1=roavcam R2=roavcam m2
    public int app_version;
    public String current_version_name;
    public String roavcam_sn;
    public String device_type; //* app_type   roavcam

    public JsonDataRequest(String transation, String device_type, String app_name, String current_version_name, String deviceSN, int currentVersion) {
        super(transation);
        this.app_name = app_name;
        this.current_version_name = current_version_name;
        this.roavcam_sn = deviceSN;
        this.device_type = device_type;
        this.app_version = currentVersion;
    }

    public String device;
}
