/*
 * Holds one voltage reading (a device address, a timestamp, a voltage value and a type flag) as a
 * Serializable object made through the nested Builder. The Builder collects values with chained
 * calls, and build() passes the Builder itself to the private constructor, which copies the values
 * through the entity's setters. batteryState is collected by the Builder but never copied into the
 * entity.
 */
package com.zenvaria.app.roav.fmplayer_f3.bean;

import java.io.Serializable;

/**
 * 行车电压数据封装实体
 */

public class VoltageEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Values for voltageType; nothing here checks that voltageType holds one of them, and a
     * Builder that never calls voltageType() leaves it at 0, the battery value.
     */
    public static final int BATTERY_VOLTAGE = 0;
    public static final int ENERGY_VOLTAGE = 1;

    private String adviceAddress; //设备的地址, 用于区分相同设备的数据
    private Long time; //时间戳
    private Float voltage; //电压值
    private int voltageType;

    /**
     * Overload resolution picks the boxed setters, so a Builder whose time() or voltage() was
     * never called leaves those fields null instead of failing.
     */
    private VoltageEntity(Builder builder) {
        this.setAdviceAddress(builder.adviceAddress);
        this.setTime(builder.time);
        this.setVoltage(builder.voltage);
        this.setVoltageType(builder.voltageType);
    }

    public int getVoltageType() {
        return voltageType;
    }

    public void setVoltageType(int voltageType) {
        this.voltageType = voltageType;
    }

    public String getAdviceAddress() {
        return adviceAddress;
    }

    public void setAdviceAddress(String adviceAddress) {
        this.adviceAddress = adviceAddress;
    }

    /**
     * Unboxes time, so this throws NullPointerException for an entity built without calling
     * time().
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Unboxes voltage in the same way, so it throws NullPointerException when no voltage was given
     * to the Builder.
     */
    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }

    /**
     * Build VoltageEntity
     */
    public static final class Builder {
        private String adviceAddress;
        private Long time;
        private Float voltage;
        private int batteryState; // 电池电压状态(不传入 VoltageEntity)
        private int voltageType;

        public Builder() {
        }

        public Builder adviceAddress(String val) {
            adviceAddress = val;
            return this;
        }

        public Builder time(Long val) {
            time = val;
            return this;
        }

        public Builder voltage(Float val) {
            voltage = val;
            return this;
        }

        public Builder batteryState(int val) {
            batteryState = val;
            return this;
        }

        public Builder voltageType(int val) {
            voltageType = val;
            return this;
        }

        public VoltageEntity build() {
            return new VoltageEntity(this);
        }
    }
}
