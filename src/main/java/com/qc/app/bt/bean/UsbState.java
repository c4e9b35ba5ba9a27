/*
 * Mutable holder for a plug-in flag. The no-argument constructor leaves the flag false, which is
 * Java's default.
 */
package com.qc.app.bt.bean;

public class UsbState {
	boolean isPlugin;
	
	public UsbState() {
		super();
	}
	
	public UsbState(boolean isPlugin) {
		super();
		this.isPlugin = isPlugin;
	}
	public boolean isPlugin() {
		return isPlugin;
	}
	public void setPlugin(boolean isPlugin) {
		this.isPlugin = isPlugin;
	}
	
}
