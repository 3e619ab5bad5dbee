package com.smarthome.v201501.entity;

/**
 * State of an IR air conditioner as IrAirConfigUtil stores it per device, plus the key last
 * pressed (not stored).
 */
public class IrAirCommandBean {
	private int temp;
	private int level;
	private int manDirection;
	private int autoDirection;
	private int power;
	private int mode;
	private int key;

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getManDirection() {
		return manDirection;
	}

	public void setManDirection(int manDirection) {
		this.manDirection = manDirection;
	}

	public int getAutoDirection() {
		return autoDirection;
	}

	public void setAutoDirection(int autoDirection) {
		this.autoDirection = autoDirection;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

}
