package com.smarthome.v201501.entity;

/**
 * 摄像头云平台支持的厂商（名称和厂商号）
 */
public class DeviceInfo {
	private String vendorName;
	private int vendorId;

	public DeviceInfo(String vendorName, int vendorId) {
		this.vendorName = vendorName;
		this.vendorId = vendorId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public int getVendorId() {
		return vendorId;
	}
}
