/*
 * Holds one scene's settings: id, internal and display names, a delay, an enabled flag, a sort
 * index, an icon string, an isSecvice value, and the area it belongs to by id and name. Every
 * setter stores its value unchanged, including the icon, which keeps any path. Unlike the area and
 * device beans, it is not Serializable.
 */
package com.smarthome.v201501.entity;

public class SceneBean {
	private int sceneID;
	private String scenename;
	private String scenedisplayname;
	private int scenedelay;
	private int enabled;
	private int index;
	private String imgIco;
	private int isSecvice;
	/**
	 * AreaID and AreaName are stored separately; nothing here keeps them consistent with each
	 * other.
	 */
	private int AreaID;

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	private String AreaName;

	public int getSceneID() {
		return sceneID;
	}

	public void setSceneID(int sceneID) {
		this.sceneID = sceneID;
	}

	public String getScenename() {
		return scenename;
	}

	public void setScenename(String scenename) {
		this.scenename = scenename;
	}

	public String getScenedisplayname() {
		return scenedisplayname;
	}

	public void setScenedisplayname(String scenedisplayname) {
		this.scenedisplayname = scenedisplayname;
	}

	public int getScenedelay() {
		return scenedelay;
	}

	public void setScenedelay(int scenedelay) {
		this.scenedelay = scenedelay;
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

	public String getImgIco() {
		return imgIco;
	}

	public void setImgIco(String imgIco) {
		this.imgIco = imgIco;
	}

	@Override
	public String toString() {
		return "SceneBean [sceneID=" + sceneID + ", scenename=" + scenename
				+ ", scenedisplayname=" + scenedisplayname + ", scenedelay="
				+ scenedelay + ", enabled=" + enabled + ", index=" + index
				+ ", imgIco=" + imgIco + ", isSecvice=" + isSecvice + "]";
	}

	public int getIsSecvice() {
		return isSecvice;
	}

	public void setIsSecvice(int isSecvice) {
		this.isSecvice = isSecvice;
	}

}
