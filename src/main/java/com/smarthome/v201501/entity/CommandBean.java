/*
 * Carries one command's data: its id, the device type it belongs to, English and Chinese names, a
 * numeric value, an enabled flag, a sort index, an icon string, a display type and an alias. Every
 * accessor reads or writes its field with no checks or conversion. Unlike the icon setters in the
 * area and device beans, the icon string here is kept raw.
 */
package com.smarthome.v201501.entity;

public class CommandBean {
	private int commandID;
	private int deviceTypeID;
	private String commandNameEn;
	private String commandNameCn;
	private int commandValue;
	private int enabled;
	private int index;
	private String imgico;
	private int displayType;
	private String aliasName;

	public int getCommandID() {
		return commandID;
	}

	public void setCommandID(int commandID) {
		this.commandID = commandID;
	}

	public int getDeviceTypeID() {
		return deviceTypeID;
	}

	public void setDeviceTypeID(int deviceTypeID) {
		this.deviceTypeID = deviceTypeID;
	}

	public String getCommandNameEn() {
		return commandNameEn;
	}

	public void setCommandNameEn(String commandNameEn) {
		this.commandNameEn = commandNameEn;
	}

	public String getCommandNameCn() {
		return commandNameCn;
	}

	public void setCommandNameCn(String commandNameCn) {
		this.commandNameCn = commandNameCn;
	}

	public int getCommandValue() {
		return commandValue;
	}

	public void setCommandValue(int commandValue) {
		this.commandValue = commandValue;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImgico() {
		return imgico;
	}

	/**
	 * Stores the icon string as given, path and all; no last-segment trimming happens here.
	 */
	public void setImgico(String imgico) {
		this.imgico = imgico;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	@Override
	public String toString() {
		// Lists only the id and the two names; the other seven fields are left out of the text.
		return "CommandBean [commandID=" + commandID + ", commandNameEn="
				+ commandNameEn + ", commandNameCn=" + commandNameCn;
	}

}
