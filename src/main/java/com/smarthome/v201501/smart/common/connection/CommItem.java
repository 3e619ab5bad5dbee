package com.smarthome.v201501.smart.common.connection;

/**
 * 下载文件（数据库、初始化包、音乐列表）的保存目录
 */
public class CommItem {

	private static String DEFAULT_DIR = "/data/data/com.smarthome.v201501/databases";

	public static void setDEFAULT_DIR(String dir) {
		DEFAULT_DIR = dir;
	}

	public static String getDEFAULT_DIR() {
		return DEFAULT_DIR;
	}
}
