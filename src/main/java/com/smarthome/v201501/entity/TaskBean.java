package com.smarthome.v201501.entity;

/**
 * Task record, filled by DBHelper from the Task_Area_view view or the Task table. state 0 is OFF
 * and 1 is ON.
 */
public class TaskBean {
	private int id;
	private String name;
	private String imgIco;
	private int index;
	private int enabled;
	private int execStyle;
	private int functionID;
	private int state;
	private int type;
	private int areaID;
	private String areaName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgIco() {
		return imgIco;
	}

	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getExecStyle() {
		return execStyle;
	}

	public void setExecStyle(int execStyle) {
		this.execStyle = execStyle;
	}

	public int getFunctionID() {
		return functionID;
	}

	public void setFunctionID(int functionID) {
		this.functionID = functionID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAreaID() {
		return areaID;
	}

	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

}
