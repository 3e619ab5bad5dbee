/*
 * Maps a device type ID to a fixed list of four integer codes, stored as semicolon-separated
 * strings. Types 88–94 each have their own list; any other type gets "1;2;3;4".
 */
package com.smarthome.v201501.utils;

import java.util.ArrayList;

/**
 * 红外线模式库（常用模式组合）获取工具
 */
public class IrModeUtil {
	private static IrModeUtil instance = null;
	private String code88 = "1;17;10;8";
	private String code89 = "1;3;18;22";
	private String code90 = "1;19;23;22";
	private String code91 = "6;13;18;17";
	private String code92 = "6;5;3;4";
	private String code93 = "1;4;3;12";
	private String code94 = "1;3;6;12";

	/**
	 * Creates the instance lazily, with no locking.
	 */
	public static IrModeUtil getInstance() {
		if (instance == null)
			instance = new IrModeUtil();
		return instance;
	}

	/**
	 * 将模式库字符串转换成整型list
	 * @param devTypeID
	 * @param codeList
	 */
	public void getModeCodes(int devTypeID, ArrayList<Integer> codeList) {
		String[] strArr = getCodeString(devTypeID).split(";");
		// The caller's list is emptied and then refilled. For example, type 92 leaves it as [6, 5,
		// 3, 4].
		codeList.clear();
		for (String str : strArr) {
			codeList.add(Integer.parseInt(str));
		}
	}

	private String getCodeString(int devTypeID) {
		switch (devTypeID) {
		case 88:
			return code88;
		case 89:
			return code89;
		case 90:
			return code90;
		case 91:
			return code91;
		case 92:
			return code92;
		case 93:
			return code93;
		case 94:
			return code94;
		default:
			return "1;2;3;4";
		}
	}

}
