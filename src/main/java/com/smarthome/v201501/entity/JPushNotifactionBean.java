/*
 * Holds one pushed notification as four strings: an id, content, a time and a title. It can be
 * built empty and filled with setters, or built in one call, and toString prints all four.
 */
package com.smarthome.v201501.entity;

import java.io.Serializable;

public class JPushNotifactionBean implements Serializable{
	/**
	 * Fixed version id for Java serialization of these four strings.
	 */
	private static final long serialVersionUID = 1L;
	private String JPushID;
	private String JPushContent;
	/**
	 * The time is kept as a String; no parsing or format check happens here.
	 */
	private String JpushTime;
	private String JPushTitle;
	public JPushNotifactionBean() {
		super();
	}
	public JPushNotifactionBean(String jPushID, String jPushContent,
			String jpushTime, String jPushTitle) {
		super();
		JPushID = jPushID;
		JPushContent = jPushContent;
		JpushTime = jpushTime;
		JPushTitle = jPushTitle;
	}

	public String getJPushTitle() {
		return JPushTitle;
	}
	public void setJPushTitle(String jPushTitle) {
		JPushTitle = jPushTitle;
	}
	public String getJPushID() {
		return JPushID;
	}
	public void setJPushID(String jPushID) {
		JPushID = jPushID;
	}
	public String getJPushContent() {
		return JPushContent;
	}
	public void setJPushContent(String jPushContent) {
		JPushContent = jPushContent;
	}
	public String getJpushTime() {
		return JpushTime;
	}
	public void setJpushTime(String jpushTime) {
		JpushTime = jpushTime;
	}
	@Override
	public String toString() {
		return "JPushNotifactionBean [JPushID=" + JPushID + ", JPushContent="
				+ JPushContent + ", JpushTime=" + JpushTime + ", JPushTitle="
				+ JPushTitle + "]";
	}
	

}
