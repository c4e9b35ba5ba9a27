/*
 * Serializable record of one voltage reading for a device address, created through the nested
 * Builder. The Builder passes its values to the entity's setters. The type constants say which
 * kind of voltage a reading holds. time and voltage are boxed, so they stay null when the builder
 * never set them.
 */
package com.nortetia.roav.spectrum.model;

import java.io.Serializable;

public class VoltageEntity implements Serializable{

    /**
     * 电池电压
     */
    public static final int BATTERY_VOLTAGE = 0;
    /**
     * 供电口电压
     */
    public static final int ENERGY_VOLTAGE = 1;

    public static final Float VALID_VOLTAGE = 0F;
    private static final long serialVersionUID = 1L;
    private String adviceAddress;
    /**
     * Boxed, so an entity built without a time keeps null here, and getTime, which unboxes to
     * long, then throws NullPointerException.
     */
    private Long time;
    private Float voltage;

    public int getVoltageType() {
        return voltageType;
    }

    public void setVoltageType(int voltageType) {
        this.voltageType = voltageType;
    }

    private int voltageType;

    public String getAdviceAddress() {
        return adviceAddress;
    }

    public void setAdviceAddress(String adviceAddress) {
        this.adviceAddress = adviceAddress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    /**
     * builder.time and builder.voltage are Long and Float, so Java picks the boxed setTime and
     * setVoltage overloads, and a null passes through without being unboxed.
     */
    private VoltageEntity(Builder builder) {
        setAdviceAddress(builder.adviceAddress);
        setTime(builder.time);
        setVoltage(builder.voltage);
        setVoltageType(builder.voltageType);
    }

    public static final class Builder {
        private String adviceAddress;
        private Long time;
        private Float voltage;
        private int batteryState;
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

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }
}
