/*
 * Holds a device type group's sort index, numeric id, name and icon name, and is serializable with
 * a fixed version id.
 */
package com.smarthome.v201501.entity;

import java.io.Serializable;

public class DevicetypeGroupBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private int typeGroupId = 0;
	private String typeGroupName = null;
	private String typeGroupImgIco = null;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The id accessors are named getTypeID and setTypeID but read and write typeGroupId.
	 */
	public int getTypeID() {
		return typeGroupId;
	}

	public void setTypeID(int typeID) {
		this.typeGroupId = typeID;
	}

	public String getTypeGroupName() {
		return typeGroupName;
	}

	public void setTypeGroupName(String typeName) {
		this.typeGroupName = typeName;
	}

	public String getTypeGroupImgIco() {
		return typeGroupImgIco;
	}

	public void setTypeGroupImgIco(String typeGroupimgIco) {
		if (typeGroupimgIco == null) {
			typeGroupimgIco = "";
		}
		// Keeps the last slash-separated part: "a/b/tv.png" stores "tv.png", and a name with no
		// slash is kept as is.
		String[] arrImgIco = typeGroupimgIco.split("/");
		if (arrImgIco.length > 1) {
			this.typeGroupImgIco = arrImgIco[arrImgIco.length - 1];
		} else {
			this.typeGroupImgIco = typeGroupimgIco;
		}
	}
}
