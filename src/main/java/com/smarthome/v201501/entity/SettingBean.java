package com.smarthome.v201501.entity;

/**
 * One row of the settings centre: type is one of the Consts.SET_*_TYPE values, message the text
 * shown.
 */
public class SettingBean {
	private int type;
	private String message;

	public SettingBean(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
