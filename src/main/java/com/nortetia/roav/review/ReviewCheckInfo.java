/*
 * Immutable set of five request strings identifying the app and device, built through the nested
 * Builder and passed into each review and campaign request.
 */
package com.nortetia.roav.review;

/**
 * 统计请求基础数据
 */
public class ReviewCheckInfo {

    /**
     * app 类型
     */
    String app_type;

    /**
     * 设备类型
     */
    String device_type;

    /**
     * 设备版本
     */
    String rom_version;

    /**
     * 设备sn码
     */
    String sn;

    /**
     * Like the other fields it has package access, so classes in this package may read it directly
     * instead of through getStatisticsClientId.
     */
    String statistics_client_id;

    /**
     * Copies all five builder values at once; a setter that was never called leaves its field
     * null.
     */
    private ReviewCheckInfo(Builder builder) {
        app_type = builder.app_type;
        device_type = builder.device_type;
        rom_version = builder.rom_version;
        sn = builder.sn;
        statistics_client_id = builder.statistics_client_id;
    }

    public String getAppType() {
        return app_type;
    }

    public String getDeviceType() {
        return device_type;
    }

    public String getRomVersion() {
        return rom_version;
    }

    public String getSn() {
        return sn;
    }

    public String getStatisticsClientId() {
        return statistics_client_id;
    }

    /**
     * Each setter stores one value and returns the same builder for chaining; build can be called
     * again later and yields a new instance with the values present at that moment.
     */
    public static final class Builder {
        private String app_type;
        private String device_type;
        private String rom_version;
        private String sn;
        private String statistics_client_id;

        public Builder() {
        }

        public Builder appType(String val) {
            app_type = val;
            return this;
        }

        public Builder deviceType(String val) {
            device_type = val;
            return this;
        }

        public Builder romVersion(String val) {
            rom_version = val;
            return this;
        }

        public Builder sn(String val) {
            sn = val;
            return this;
        }

        public Builder statisticsClientId(String val) {
            statistics_client_id = val;
            return this;
        }

        public ReviewCheckInfo build() {
            return new ReviewCheckInfo(this);
        }
    }
}
