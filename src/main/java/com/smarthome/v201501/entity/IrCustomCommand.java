/*
 * Holds a custom command entry: code id, device id, index, state, name and a display type string.
 * The five-argument constructor sets dispType to "0", while the empty one leaves it null. clone
 * returns a field-for-field copy.
 */
package com.smarthome.v201501.entity;

import java.io.Serializable;

public class IrCustomCommand implements Serializable,Cloneable{
	public IrCustomCommand() {
		
	}

	public IrCustomCommand(int codeID, int devID, int index, int state,
			String name) {
		this.codeID = codeID;
		this.devID = devID;
		this.index = index;
		this.state = state;
		this.name = name;
		this.dispType = "0";
	}

	private int codeID;
	private int devID;
	private int index;
	private int state;
	private String name;
	private String dispType;

	public int getCodeID() {
		return codeID;
	}

	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}

	public int getDevID() {
		return devID;
	}

	public void setDevID(int devID) {
		this.devID = devID;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDispType() {
		return dispType;
	}

	public void setDispType(String dispType) {
		this.dispType = dispType;
	}

	@Override
	public IrCustomCommand clone() {
		IrCustomCommand stu = null;
		try {

			// Fields are ints and Strings, so setters on the copy leave the original unchanged.
			// The catch rethrows unchecked, so callers never receive a null copy.
			stu = (IrCustomCommand) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		return stu;
	}
}
