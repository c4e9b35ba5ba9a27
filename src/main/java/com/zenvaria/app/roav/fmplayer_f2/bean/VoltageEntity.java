/*
 * Holds one voltage reading for a device address: a timestamp, a value and a type that is either
 * BATTERY_VOLTAGE or ENERGY_VOLTAGE. The constructor is private, so instances come only from
 * Builder, and the setters can still change them afterwards.
 */
package com.zenvaria.app.roav.fmplayer_f2.bean;

import java.io.Serializable;

public class VoltageEntity implements Serializable {

	/** 电池电压类型 */
	public static final int BATTERY_VOLTAGE = 0;
	/** 车电电压类型 */
	public static final int ENERGY_VOLTAGE = 1;
	private static final long serialVersionUID = 1L;

	private String adviceAddress;
	private Long time;
	private Float voltage;

	private int voltageType;

	/**
	 * builder.time and builder.voltage are boxed, so the Long and Float setter overloads are
	 * chosen here. A value left unset in the builder therefore reaches the field as null.
	 */
	private VoltageEntity(Builder builder) {
		setAdviceAddress(builder.adviceAddress);
		setTime(builder.time);
		setVoltage(builder.voltage);
		setVoltageType(builder.voltageType);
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
	 * Unboxes the Long field, so a reading built without a time throws NullPointerException here.
	 * getVoltage behaves the same way when no voltage was set.
	 */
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

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVoltage(Float voltage) {
        this.voltage = voltage;
    }

    public static final class Builder {
		private int voltageType;
		private String adviceAddress;
		private Long time;
		private Float voltage;
		private int batteryState;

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
