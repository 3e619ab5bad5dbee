/*
 * Process-wide static strings shared across classes; each starts null until assigned.
 */
package com.smarthome.v201501.vstar;

/**
 * 
 * 系统的static 变量
 */
public class SystemValue {
	public static String deviceName = null;
	public static String devicePass = null;
	public static String deviceId = null;
}
