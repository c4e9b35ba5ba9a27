/*
 * Response model of the firmware update check, filled from the reply and logged through toString.
 * CheckUpdatemanager treats a non-null full_package as an available update. It also stores the
 * whole object with ObjectStorageUtil, which is why both this class and its nested file type are
 * Serializable.
 */
package com.nortetia.roav.spectrum.ota;

import android.support.annotation.Keep;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.io.Serializable;

public class UpdateDataResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    public String app_name; //  *_R1 R1=roavcam R2=roavcam m2
    public int app_version;
    public String app_version_name;
    public int current_version;
    public String current_version_name;
    public String device_type;
    public boolean force_upgrade;
    /**
     * Null when the server offers no package; CheckUpdatemanager then saves need_update_firmware
     * as false.
     */
    public AppUpgradeFile full_package;
    public String introduction;
    public int upgrade_flag;
    public int upgrade_type;

    @Override
    public String toString() {
        return " -------- UpdateDataResponse{" +
                "app_name='" + app_name + '\'' +
                ", app_version=" + app_version +
                ", app_version_name='" + app_version_name + '\'' +
                ", current_version=" + current_version +
                ", current_version_name='" + current_version_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", force_upgrade=" + force_upgrade +
                ", full_package=" + full_package +
                ", introduction='" + introduction + '\'' +
                ", upgrade_flag=" + upgrade_flag +
                ", upgrade_type=" + upgrade_type +
                '}';
    }

    @Keep
    public class AppUpgradeFile implements Serializable {
        private static final long serialVersionUID = 1L;
        public String file_md5;
        public String file_name;
        public String file_path;
        public int    file_size;

        @Override
        public String toString() {
            return "AppUpgradeFile{" +
                    "file_md5='" + file_md5 + '\'' +
                    ", file_name='" + file_name + '\'' +
                    ", file_path='" + file_path + '\'' +
                    ", file_size=" + file_size +
                    '}';
        }
    }
}
